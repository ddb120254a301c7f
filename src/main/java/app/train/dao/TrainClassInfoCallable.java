package app.train.dao;

import android.database.Cursor;

import app.model.NameTriple;

import java.util.concurrent.Callable;

/**
 * Reads only the first row of query into a NameTriple. Any later rows are ignored.
 */
public class TrainClassInfoCallable implements Callable {
    public final RouteDao dao;
    public final d.v.i_2 query;

    public TrainClassInfoCallable(RouteDao dao, d.v.i_2 query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public Object call() throws Exception {
        NameTriple result;
        Cursor cursor=d.v.m.b.a(dao.database, query, false, null);
        try {
            int classesIndex=c.a.a.a.a.A(cursor, "trclasses");
            int finalTypeIndex=c.a.a.a.a.A(cursor, "final_type");
            int unreservedIndex=c.a.a.a.a.A(cursor, "UNRESERVED");
            if (cursor.moveToFirst()) {
                NameTriple row=new NameTriple();
                row.trainClasses=cursor.getString(classesIndex);
                row.finalType=cursor.getString(finalTypeIndex);
                row.unreserved=cursor.getString(unreservedIndex);
                result=row;
            } else {
                result=null;
            }
            if (result != null) {
                return result;
            }
            // An empty result set throws rather than returning null, so callers get either a row
            // or an error.
            throw new d.v.b("Query returned empty result set: " + this.query.b);
        } finally {
            cursor.close();
        }
    }

    // Releases the pooled query once this callable is collected
    @Override
    public void finalize() {
        this.query.V();
    }
}
