/*
 * Static helpers for converting dp to pixels, launching TrainLiveStatus with train and station
 * extras, applying a fixed character permutation in blocks of ten, and reading the version code.
 * saveBitmapToCache writes a bitmap as a PNG under the app's files directory and then calls
 * shareImage. shareImage exposes the file through FileProvider in a share chooser.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.TypedValue;

import androidx.core.content.FileProvider;

import app.model.route.StationPair;

import com.ralnodex.railapps.view.TrainLiveStatus;

import java.io.File;
import java.io.FileOutputStream;

public class AppUtils {
    /**
     * A permutation of 0..9 giving each character's target offset within its block of ten.
     */
    public static final int[] DIGIT_ORDER = {7, 9, 8, 3, 1, 0, 4, 5, 6, 2};

    public static int dpToPx(Context context, int dp) {
        // applyDimension returns a float that the cast truncates: 3dp at density 1.5 gives 4.5,
        // then 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static void openTrainLiveStatus(Context activity, String trainName, String trainNo, StationPair stationPair, String startdate) {
        Intent intent = new Intent(activity, TrainLiveStatus.class);
        intent.putExtra("tname", trainName);
        intent.putExtra("trainNo", trainNo);
        // Both origin and destination supply a localized name and a label code as separate extras.
        intent.putExtra("sourcestn", stationPair.origin.getLocalizedText());
        intent.putExtra("srcCode", stationPair.origin.label);
        intent.putExtra("dstCode", stationPair.destination.label);
        intent.putExtra("deststn", stationPair.destination.getLocalizedText());
        intent.putExtra("start_date", startdate);
        activity.startActivity(intent);
    }

    // Reorders the characters of every complete block of ten by DIGIT_ORDER; a trailing partial block stays as it is.
    public static String permuteChars(String trainName) {
        char[] nameArray = trainName.toCharArray();
        // newName starts as a copy, so characters past the last full block keep their original
        // positions.
        char[] newName = trainName.toCharArray();
        int size = trainName.length() / 10;
        for (int i = 0; i < size * 10; i++) {
            // Position i moves to its block start plus DIGIT_ORDER[i % 10]. "ABCDEFGHIJ" becomes
            // "FEJDGHIACB": A goes to 7, B to 9, F to 0.
            newName[(i - (i % 10)) + DIGIT_ORDER[i % 10]] = nameArray[i];
        }
        String s1 = String.copyValueOf(newName);
        return s1;
    }

    public static String getVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getApplicationContext().getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0);
            return packageInfo.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // "0" is returned when the package lookup fails.
            return "0";
        }
    }

    public static void saveBitmapToCache(Bitmap bitmap, Context context) {
        // The image is written under getFilesDir()/DirName, which is created on first use.
        File dir = new File(context.getFilesDir() + "/DirName");
        dir.getAbsolutePath();
        if (!dir.exists()) {
            dir.mkdirs();

        }
        File file = new File(dir.getAbsolutePath() + "/someimage.png");
        if(file.exists())
            file.delete();

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so Bitmap.compress ignores the quality value 70.
            bitmap.compress(Bitmap.CompressFormat.PNG, 70, out);
            out.flush();
            out.close();
            // Sharing runs only after the file is flushed and closed; any failure is printed and
            // swallowed.
            shareImage(file, context);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void shareImage(File file, Context mContext){
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("image/*");

        // getUriForFile throws IllegalArgumentException unless a provider with this authority
        // covers the file's directory. That exception reaches saveBitmapToCache's catch.
        Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", file);

        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The grant flags let the receiving app open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        try {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            // This installs an empty VM policy, replacing any StrictMode VM checks already set.
            StrictMode.setVmPolicy(builder.build());

            // Failures such as having no app to receive the share are silently ignored.
            mContext.startActivity(Intent.createChooser(intent, "Send mail..."));
        } catch (Exception e) {
        }
    }
}
