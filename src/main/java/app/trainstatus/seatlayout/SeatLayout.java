/*
 * Describes up to three alternative seat drawings for one coach kind, each a tab label paired with
 * a layout resource id.
 */
package app.trainstatus.seatlayout;

public class SeatLayout {
    public CoachCatalog.CoachKind kind;
    /**
     * Number of filled slots, 1 to 3; slots past it hold an empty label and -1 as the id, so
     * readers must check an index against this count.
     */
    public int layoutCount ;
    public String[] labels = new String[3];
    public int[] layoutIds = new int[3] ;

    public SeatLayout(CoachCatalog.CoachKind kind, String  label1,  int layoutId1) {
        this.kind = kind;
        layoutCount = 1;
        labels[0]=label1;labels[1]="";labels[2]="";
        layoutIds[0]=layoutId1; layoutIds[1]=-1;  layoutIds[2]=-1;
    }
        public SeatLayout(CoachCatalog.CoachKind kind, String  label1,  int layoutId1, String  label2,  int layoutId2) {
        this.kind = kind;
            layoutCount = 2;
        labels[0]=label1;labels[1]=label2;labels[2]="";
        layoutIds[0]=layoutId1; layoutIds[1]=layoutId2; layoutIds[2]=-1;
    }

    public SeatLayout(CoachCatalog.CoachKind kind, String  label1,  int layoutId1, String  label2,  int layoutId2, String  label3,  int layoutId3) {
        this.kind = kind;
        layoutCount = 3;
        labels[0]=label1;labels[1]=label2;labels[2]=label3;
        layoutIds[0]=layoutId1; layoutIds[1]=layoutId2; layoutIds[2]=layoutId3;
    }
}
