/*
 * Builds crash reports from an exception: a timestamp, the exception text and stack trace, the
 * locale, the package version and device, display and storage details. reportException first tries
 * to post these as form fields through ReportSender on a separate thread. It tries only when
 * reporting is enabled, a network is connected and the INTERNET permission is present. When
 * posting is skipped or fails, the same data is written as a text file under the package's folder
 * on external storage, if that storage is mounted writable. The context field is shared with
 * ReportSender, which reads its host client and report URL.
 */
package app.report;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import app.core.base.App;

public class CrashReporter extends Thread {
    /**
     * Package-private so ReportSender can reach the host client, the report URL and the reporting
     * flag.
     */
    final App context;

    public CrashReporter(App context) {
        this.context = context;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private long getAvailableBytes(StatFs stat) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return availableBlocks * blockSize;
        } else {
            return stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
        }
    }

    /**
     * Builds the same content as sendReport in plain text, then writes it to external storage
     * under package name, then yyyy-MM-dd folder, then timestamp.txt.
     */
    private void writeReport(Integer timestamp, Exception exception){
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        // Frame 0 is this method and frame 1 its direct caller; the class and method lines are
        // added only when that caller is outside CrashReporter.
        StackTraceElement[] stackArray = new Throwable().getStackTrace();
        // timestamp is in seconds; DateUtil.formatTime converts it to milliseconds and formats it
        // in the default time zone.
        String time = DateUtil.formatTime(timestamp, "dd.MM.yyyy HH:mm:ss z");
        StringBuilder report_content = new StringBuilder();
        report_content.append("Error Report collected on : ").append(time).append('\n').append('\n');
        if(!stackArray[1].getClassName().equals(CrashReporter.class.getName())) {
            report_content.append("Class: ").append(stackArray[1].getClassName()).append("\n");
            report_content.append("Method: ").append(stackArray[1].getMethodName()).append("\n");
        }
        report_content.append("Exception type: ").append(exception.toString()).append("\n");
        report_content.append("Informations :").append('\n');
        appendDeviceInfo(report_content);
        report_content.append('\n').append('\n');

        report_content.append("Stack:\n");
        // The stack trace is rendered into the StringWriter and then copied into the report.
        exception.printStackTrace(printWriter);
        report_content.append(result.toString());
        printWriter.close();
        report_content.append('\n').append("****  End of current Report ***");
        try{
            // Create the directory for the report's date
            File myDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getPackageName() + "/" + DateUtil.formatTime(timestamp, "yyyy-MM-dd"));
            // The result is ignored; if the folder cannot be made, the FileWriter below throws and
            // the outer catch handles it.
            myDir.mkdirs();
            // try-with-resources closes the writer even if the write fails.
            try (BufferedWriter bos = new BufferedWriter(new FileWriter(myDir.getAbsolutePath() + "/" +timestamp+ ".txt"))) {
                bos.write(report_content.toString());
                bos.flush();
            }
        } catch (Exception e) {
            // Failures are only printed; the report is then lost and reportException still returns
            // normally.
            e.printStackTrace();
        }

    }

    /**
     * Returns true only when an active network is connected or connecting and the INTERNET
     * permission is granted. A missing network or any exception gives false, so no post is tried.
     */
    private boolean hasInternetPermission() {
        try {
            ConnectivityManager cManager = (ConnectivityManager)App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo nInfo = cManager.getActiveNetworkInfo();
            if(nInfo != null && nInfo.isConnectedOrConnecting()){
                return (App.getContext()
                        .getPackageManager()
                        .checkPermission(
                                "android.permission.INTERNET",
                                App.getContext().getPackageName()) == PackageManager.PERMISSION_GRANTED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private static long getTotalBytes(StatFs stat) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return (long) stat.getBlockSize() * stat.getBlockCount();
        } else {
            return stat.getBlockSizeLong() * stat.getBlockCountLong();
        }
    }

    /**
     * Stats the internal data partition afresh for each report, so the sizes are current.
     */
    private StatFs getDataStatFs() {
        File path = Environment.getDataDirectory();
        return new StatFs(path.getPath());
    }

    /**
     * Returns true only when the server answered 202. Fields are time, optional class and method,
     * exception_type, stack_trace and the device fields from addDeviceInfo.
     */
    private boolean sendReport(Integer timestamp, Exception exception) {

        final List params = new ArrayList();

        params.add(new BasicNameValuePair("time", timestamp.toString()));

        StackTraceElement[] stackArray = new Throwable().getStackTrace();
        if(!stackArray[1].getClassName().equals(CrashReporter.class.getName())) {
            params.add(new BasicNameValuePair("class", stackArray[1].getClassName()));
            params.add(new BasicNameValuePair("method", stackArray[1].getMethodName()));
        }
        params.add(new BasicNameValuePair("exception_type", exception.toString()));
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        exception.printStackTrace(printWriter);
        params.add(new BasicNameValuePair("stack_trace", result.toString()));
        addDeviceInfo(params);

        // Post the report on a separate thread and wait for the result
        final ReportSender reportSender = new ReportSender(this, params);
        // The post runs off the calling thread, while join makes this method wait for it; join
        // also makes the sender's success flag visible here.
        Thread senderThread = new Thread(reportSender);
        senderThread.start();
        try {
            senderThread.join();
        } catch (InterruptedException e) {
            // If interrupted, the wait ends early and wasSuccessful may still report false, which
            // leads reportException to write a file.
            e.printStackTrace();
        }
        return reportSender.wasSuccessful();
    }

    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private int getDisplayWidth(){
        WindowManager wm = (WindowManager)App.getContext().getSystemService(Activity.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2){
            width = display.getWidth();
        }
        else{
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        }
        return width;

    }

    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private int getDisplayHeight(){
        WindowManager wm = (WindowManager)App.getContext().getSystemService(Activity.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int height;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2){
            height = display.getHeight();
        }
        else{
            Point size = new Point();
            display.getSize(size);
            height = size.y;
        }
        return height;

    }

    /* Checks if external storage is available for read and write */
    private boolean isExternalStorageWritable() {
       String state = Environment.getExternalStorageState();
       boolean mExternalStorageAvailable;
       boolean mExternalStorageWriteable;

       if (Environment.MEDIA_MOUNTED.equals(state)) {
           // We can read and write the media
           mExternalStorageAvailable = mExternalStorageWriteable = true;
       } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
           // We can only read the media
           mExternalStorageAvailable = true;
           mExternalStorageWriteable = false;
       } else {
           // Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
           mExternalStorageAvailable = mExternalStorageWriteable = false;
       }
        // Only the fully mounted state counts; read-only or any other state gives false.
        return mExternalStorageAvailable && mExternalStorageWriteable;
    }

    /**
     * Sends the report to the server, or writes it to external storage if it could not be sent
     */
    public void reportException(Exception exception) {
        // Seconds since the epoch as an int: 1,234,567 ms becomes 1,234. This value names the file
        // and fills the time field.
        Integer timestamp = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
        // Starts true so a file is written whenever the post is not attempted.
        boolean writeFile = true;

        if(context.isReportingEnabled() && hasInternetPermission())  {
            // A successful post (status 202) turns off the file write; any other result keeps it.
            writeFile = !sendReport(timestamp, exception);
        }
        if(writeFile) {
            if (isExternalStorageWritable()) {
                writeReport(timestamp, exception);
            }
            else{
                // With no writable storage the report is only logged as unsaved and is dropped.
                Log.e("Debug write to file", "Can not write to storage");
            }
        }

    }



    // Used for the text report
    protected void appendDeviceInfo(StringBuilder result){
        // The locale, version and display lines are each guarded so one failure does not stop the
        // rest. Their failure messages end without a newline, so the next line runs on after them.
        Context context = App.getContext();
        try{
            result.append("Locale: ").append(Prefs.getLanguage()).append('\n');
        }
        catch(NullPointerException e){
            result.append("Could not get Locale information");
        }
        if(context != null){
            try {
                PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                result.append("Version: ").append(pi.versionName).append('\n');
                result.append("Package: ").append(pi.packageName).append('\n');
            } catch (Exception e) {
                Log.e("Version and package", Thread.currentThread().getStackTrace()[1].getClassName());
                result.append("Could not get Version information for ").append(context.getPackageName());
            }
        }

        result.append("Board: ").append(Build.BOARD).append('\n');
        result.append("Brand: ").append(Build.BRAND).append('\n');
        result.append("CPU abi: ").append(Build.CPU_ABI).append('\n');
        result.append("Device: ").append(Build.DEVICE).append('\n');
        result.append("Display: ").append(Build.DISPLAY).append('\n');

        // Display size needs the application context, so it is left out when there is none.
        if(App.getContext() != null){
            result.append("Display width: ").append(getDisplayWidth()).append('\n');
            result.append("Display height: ").append(getDisplayHeight()).append('\n');
        }

        result.append("Fingerprint: ").append(Build.FINGERPRINT).append('\n');
        result.append("Host: ").append(Build.HOST).append('\n');
        result.append("ID: ").append(Build.ID).append('\n');
        result.append("Manufacturer: ").append(Build.MANUFACTURER).append('\n');
        result.append("Model: ").append(Build.MODEL).append('\n');
        result.append("Product: ").append(Build.PRODUCT).append('\n');
        result.append("Android Version: ").append(Build.VERSION.RELEASE).append('\n');
        result.append("Type: ").append(Build.TYPE).append('\n');
        // Total and available bytes both come from one StatFs of the data partition.
        StatFs stat = getDataStatFs();
        result.append("Total Internal memory: ").append(getTotalBytes(stat)).append('\n');
        result.append("Available Internal memory: ").append(getAvailableBytes(stat)).append('\n');

    }

    // Used for Http POST
    protected void addDeviceInfo(List params) {
        // Adds the same device fields as name/value pairs for the POST. Locale, version, package
        // and display size are silently left out when unavailable, so the receiver cannot rely on
        // them.
        try{
            params.add(new BasicNameValuePair("locale", Prefs.getLanguage()));
        }
        catch(NullPointerException e){}

        if(App.getContext() != null){
            try {
                PackageInfo pi = App.getContext().getPackageManager().getPackageInfo(App.getContext().getPackageName(), 0);
                params.add(new BasicNameValuePair("version", pi.versionName));
                params.add(new BasicNameValuePair("package", pi.packageName));
            } catch (Exception e) {}
        }
        params.add(new BasicNameValuePair("board", Build.BOARD));
        params.add(new BasicNameValuePair("brand", Build.BRAND));
        params.add(new BasicNameValuePair("cpu_abi", Build.CPU_ABI));
        params.add(new BasicNameValuePair("device", Build.DEVICE));
        params.add(new BasicNameValuePair("display", Build.DISPLAY));
        if(App.getContext() != null){
            params.add(new BasicNameValuePair("display_width", String.valueOf(getDisplayWidth())));
            params.add(new BasicNameValuePair("display_height", String.valueOf(getDisplayHeight())));
        }
        params.add(new BasicNameValuePair("fingerprint", Build.FINGERPRINT));
        params.add(new BasicNameValuePair("host", Build.HOST));
        params.add(new BasicNameValuePair("device_id", Build.ID));
        params.add(new BasicNameValuePair("manufacturer", Build.MANUFACTURER));
        params.add(new BasicNameValuePair("model", Build.MODEL));
        params.add(new BasicNameValuePair("product", Build.PRODUCT));
        params.add(new BasicNameValuePair("android_version", Build.VERSION.RELEASE));
        params.add(new BasicNameValuePair("type", Build.TYPE));
        StatFs stat = getDataStatFs();
        params.add(new BasicNameValuePair("total_internal_memory", String.valueOf(getTotalBytes(stat))));
        params.add(new BasicNameValuePair("available_internal_memory", String.valueOf(getAvailableBytes(stat))));

    }
}
