/*
 * Static helpers: a null-or-empty string test, a package-name lookup with a fallback, and
 * recursive deletion of one per-app folder on external storage. deleteSerializeData builds the
 * folder path from getSDPath and getPackageName. delFolder and delAllFile then remove its contents
 * depth first before deleting the folder itself.
 */
package quatetix.saas.mobileshield.sdk.postinfo.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

public class PostInfoLocalUtils {

    public static boolean parameterIsEmptyOrNull(String input){
        if(input == null || input.isEmpty()){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Returns "NoPackageName" when the context is null or the package lookup throws
     * NameNotFoundException; otherwise returns the name from PackageInfo.
     */
    public static String getPackageName(Context context) {
        String appName="NoPackageName";
        if(context!=null&&context.getPackageName()!=null){
            PackageInfo packageInfo = null;
            try {
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                packageInfo=null;
            }
            if(packageInfo!=null){
                appName=packageInfo.packageName;
            }
        }
        return appName;

    }

    /**
     * Synchronized on the class, so concurrent deletions run one at a time. Example: AppCode "A1",
     * baseprefix "sync_" and regultsayncheck 3 give
     * <external>/Android/Data/Data/<package>/A1/sync_3. Does nothing when external storage is not
     * mounted.
     */
    public static synchronized void deleteSerializeData(Context mcontext,String AppCode,String baseprefix,int regultsayncheck) {

        String sdPath = getSDPath();
        if(sdPath == null) {
            return;
        }

        String basePath = sdPath + File.separator + "Android" + File.separator + "Data" + File.separator + "Data" + File.separator + getPackageName(mcontext);
        String filePath = basePath + File.separator + AppCode + File.separator + baseprefix + regultsayncheck;
        delFolder(filePath);
    }

    // 删除文件、文件夹
    private static void delFolder(String folderPath) {
        try {
            delAllFile(folderPath); // 删除完里面所有内容
            String filePath = folderPath.toString();
            File myFilePath = new File(filePath);
            myFilePath.delete(); // 删除空文件夹
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 删除文件夹里面的所有文件
    private static boolean delAllFile(String path) {
        boolean flag = false;
        File file = new File(path);
        if (!file.exists()) {
            return flag;
        }
        if (!file.isDirectory()) {
            return flag;
        }
        String[] tempList = file.list();
        File temp = null;
        for (int i = 0; i < tempList.length; i++) {
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                temp.delete();
            }
            if (temp.isDirectory()) {
                // Each subdirectory is emptied before its own delete, because File.delete removes
                // only empty directories.
                delAllFile(path + "/" + tempList[i]);// 先删除文件夹里面的文件
                delFolder(path + "/" + tempList[i]);// 再删除空文件夹
                flag = true;
            }
        }
        return flag;
    }

    //    获取 sdcard路径
    private static String getSDPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();

        }
        if (sdDir != null) {
            return sdDir.getAbsolutePath();
        } else {
            return null;
        }
    }


}
