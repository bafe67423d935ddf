/*
 * Gathers static helpers used across the app for screen metrics, activity launching, alert
 * dialogs, runtime permissions, bitmap scaling and JPEG compression, Fresco image fetching, cache
 * and file cleanup, download and unzip, and package or process lookups. Most helpers take their
 * Context from AppManager's current activity or application rather than a parameter, so they
 * assume an activity is in front when they run. Several helpers build on each other: the
 * screen-size methods feed isFullScreen, the alert and activity overloads funnel into one general
 * method each, and unzipFile relies on deleteFile and isValidFile. The only mutable state is the
 * view-id counter.
 */
package cn.zaltevel.social.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import cn.zaltevel.social.R;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AppTools {
    /**
     * Counter behind generateViewId on systems older than API 17. It holds the next id to hand
     * out, so the first id returned is 1, and compare-and-set keeps concurrent callers from
     * getting the same value.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * 获取屏幕的宽度
     *
     * @return 屏幕的宽度
     */
    public static int getScreenWidth() {
        return getScreenSize()[0];
    }

    /**
     * 获取屏幕的高度
     *
     * @return 屏幕的高度
     */
    public static int getScreenHeight() {
        return getScreenSize()[1];
    }


    /**
     * 获取屏幕的尺寸
     *
     * @return 屏幕的宽度和高度
     */
    public static int[] getScreenSize() {
        // The window service comes from the current activity, so this throws if AppManager has no
        // current activity.
        WindowManager wm = (WindowManager) AppManager.getCurrentActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // On API 17 and above the real metrics give the full physical display, including status
        // and navigation bars. Older versions only report the area left for the app, so results
        // differ between the two branches on the same device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wm.getDefaultDisplay().getRealMetrics(displayMetrics);
        } else {
            wm.getDefaultDisplay().getMetrics(displayMetrics);
        }
        return new int[]{displayMetrics.widthPixels, displayMetrics.heightPixels};
    }

    /**
     * 获取系统状态栏高度
     *
     * @return 状态栏高度(px单位)
     */
    public static int getStatusBarHeight() {
        Context context = AppManager.getCurrentActivity();
        // Looks up the platform's own dimension by name and converts it to pixels for the current
        // configuration, so no value is hard-coded per device.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(resourceId);
    }

    /**
     * 获取底部navigation的高度
     *
     * @return 底部navigation高度（px）
     */
    public static int getNavigationBarHeight() {
        // 判断是否需要为底部navigation留出空位
        if (!isNavigationBarShow()) return 0;

        // The bar is reported as 0 when isNavigationBarShow says it is hidden, so callers can add
        // this value to padding without their own check.
        Context context = AppManager.getCurrentActivity();
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(resourceId);
    }

    /**
     * 判断底部是否在显示Navigation
     */
    public static boolean isNavigationBarShow() {
        Activity activity = AppManager.getCurrentActivity();

        // API 17 及以上：比较可用尺寸与真实尺寸的高度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            Point realSize = new Point();
            display.getSize(size);
            display.getRealSize(realSize);
            // Only the heights are compared: a bar that takes screen height shrinks the usable
            // size, making the two heights differ. A bar that takes width instead leaves the
            // heights equal and gives false.
            return realSize.y != size.y;
        }

        // 更低版本：根据是否有实体菜单键和返回键判断
        boolean hasMenuKey = ViewConfiguration.get(activity).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

        // 既没有实体菜单键也没有实体返回键时认为显示了底部虚拟按键
        return !hasMenuKey && !hasBackKey;
    }

    /**
     * dp to px
     *
     * @param dpValue dp值
     * @return 对应的px值
     */
    public static int dip2px(float dpValue) {
        // Uses the application's metrics, so it works without a current activity.
        final float scale = AppManager.getApplication().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel; for example 10dp at density 2.75
        // gives 27.5 + 0.5 = 28.0, so 28px instead of the truncated 27.
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * 默认的跳转Activity的方法
     *
     * @param clazz 要跳转的Activity
     */
    public static void startActivity(Class clazz) {
        // Passing flags 0 leaves the intent flags unchanged, and requestCode -1 selects a plain
        // start with no result expected.
        startActivity(clazz, null, 0, -1);
    }

    /**
     * 带参数的跳转方法
     *
     * @param clazz 需要跳转到的类
     * @param data  需要传递到下一个页面的数据
     */
    public static void startActivity(Class clazz, Serializable data) {
        startActivity(clazz, data, 0, -1);
    }


    /**
     * 带参数的跳转方法
     *
     * @param clazz 需要跳转到的类
     * @param data  需要传递到下一个页面的数据
     */
    public static void startActivity(Class clazz, Serializable data, int flags, int requestCode) {
        // The explicit intent is built against the current activity, which also becomes the caller
        // that receives any result.
        Intent intent = new Intent(AppManager.getCurrentActivity(), clazz);
        startActivity(intent, data, flags, requestCode);
    }

    public static void startActivity(Intent intent, Serializable data, int flags, int requestCode) {
        if (data != null) {
            // Receivers read the payload under DATA_KEY; it must be Serializable.
            intent.putExtra(BaseActivity.DATA_KEY, data);
        }
        // Only positive values are applied, and setFlags replaces any flags already on the intent
        // rather than adding to them.
        if (flags > 0) {
            intent.setFlags(flags);
        }
        // -1 is the marker for no result; any other value, including 0, goes through
        // startActivityForResult so the current activity's onActivityResult receives it.
        if (requestCode == -1) {
            AppManager.getCurrentActivity().startActivity(intent);
        } else {
            AppManager.getCurrentActivity().startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Opens MyReactActivity with the component name under COMPONENT and optional parameters under
     * PARAMS. It follows the same -1 rule for requestCode as startActivity but has no flags
     * argument.
     */
    public static void startReactActivity(String componentName, Bundle data, int requestCode) {
        Intent intent = new Intent(AppManager.getCurrentActivity(), MyReactActivity.class);
        intent.putExtra(MyReactActivity.COMPONENT, componentName);
        if (data != null) {
            intent.putExtra(MyReactActivity.PARAMS, data);
        }
        if (requestCode == -1) {
            AppManager.getCurrentActivity().startActivity(intent);
        } else {
            AppManager.getCurrentActivity().startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 隐藏虚拟键盘
     */
    public static void hideKeyborad() {
        // Using the decor view's window token hides the keyboard regardless of which view in the
        // current activity holds focus.
        InputMethodManager imm = (InputMethodManager) AppManager.getCurrentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(AppManager.getCurrentActivity().getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 显示提示框
     *
     * @param message 提示的消息
     */
    public static void showAlert(String message) {
        // The negative label is null, so this dialog has only a confirm button, and a null
        // listener means that button just closes the dialog.
        showAlert("提示", message, "确定", null, null, null);
    }

    /**
     * 显示提示框,不带取消
     *
     * @param message 提示的消息
     */
    public static void showAlert(String message, DialogInterface.OnClickListener positiveListener) {
        showAlert("提示", message, "确定", positiveListener, null, null);
    }

    /**
     * 显示提示框,带取消
     *
     * @param message          提示的消息
     * @param positiveListener 确定的方法回调
     * @param negativeListener 取消的方法回调
     */
    public static void showAlertWithCancel(String message, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        showAlert("提示", message, "确定", positiveListener, "取消", negativeListener);
    }


    /**
     * 通用的展示Alert的方法
     *
     * @param title            标题
     * @param message          显示的消息
     * @param positive         确认按钮的标题
     * @param positiveListener 确定的方法回调
     * @param negative         取消按钮的标题
     * @param negativeListener 取消的方法回调
     */
    public static void showAlert(String title, String message, String positive, DialogInterface.OnClickListener positiveListener, String negative, DialogInterface.OnClickListener negativeListener) {


        // The dialog cannot be dismissed with the back key or by tapping outside, so a button is
        // the only way out; callers should pass at least one non-null label.
        AlertDialog.Builder builder = new AlertDialog.Builder(AppManager.getCurrentActivity()).setTitle(title).setMessage(message).setCancelable(false);
        // A null label leaves that button off entirely; a non-null label with a null listener
        // gives a button that only closes the dialog.
        if (positive != null) {
            builder.setPositiveButton(positive, positiveListener);
        }
        if (negative != null) {
            builder.setNegativeButton(negative, negativeListener);
        }
        AlertDialog alert = builder.create();
        alert.show();


    }

    /**
     * Returns true when every permission is already granted, or always on systems below API 23
     * where install-time grants apply. Otherwise it asks only for the missing ones and returns
     * false, so the caller must wait for the activity's permission result callback, which arrives
     * with request code 0.
     */
    public static boolean checkAndRequestPermission(final Activity context, String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> noPermission = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                if (context.checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    noPermission.add(permissions[i]);
                }
            }

            if (noPermission.size() > 0) {
                int requestCode = 0;
                context.requestPermissions(noPermission.toArray(new String[]{}), requestCode);
                return false;
            }
        }
        return true;
    }

    public static ByteArrayOutputStream compressImage(Uri uri, int maxWidth, int maxHeight) {
        Bitmap bitmap = null;
        try {
            // Any failure to read the image from the content resolver is caught and logged here,
            // leaving bitmap null.
            bitmap = MediaStore.Images.Media.getBitmap(AppManager.getApplication().getContentResolver(), uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An image that can't be read gives null.
        return bitmap == null ? null : compressImage(bitmap, maxWidth, maxHeight);
    }

    /**
     * Scales the bitmap down to fit inside maxWidth by maxHeight while keeping its aspect ratio,
     * then encodes it as JPEG at quality 70. Bitmaps already within both limits are only encoded,
     * never enlarged.
     */
    public static ByteArrayOutputStream compressImage(Bitmap bitmap, int maxWidth, int maxHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width > maxWidth || height > maxHeight) {
            // The ratio comparison picks the binding limit: a 4000x3000 image (ratio 1.33) against
            // 1080x1920 (ratio 0.56) is relatively wider, so width is pinned to 1080 and height
            // becomes round(0.27 * 3000) = 810.
            float imageRatio = (float) width / (float) height;
            float maxRatio = (float) maxWidth / (float) maxHeight;
            // Calculate new dimensions
            if (imageRatio > maxRatio) {
                width = maxWidth;
                float scale = (float) width / (float) bitmap.getWidth();
                height = Math.round(scale * bitmap.getHeight());
            } else {
                // Here the image is relatively taller than the box, so height is pinned to
                // maxHeight and width follows from the same scale.
                height = maxHeight;
                float scale = (float) height / (float) bitmap.getHeight();
                width = Math.round(scale * bitmap.getWidth());
            }

            // Create a matrix for the scaling and add the scaling data
            Matrix matrix = new Matrix();
            // The scale factors are recomputed from the rounded target size, so the output matches
            // width and height exactly; passing true turns on filtering for smoother results.
            matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());

            // Create the scaled bitmap
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }


        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // The stream holds the encoded bytes; callers read them with toByteArray or writeTo.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, os);
        return os;
    }

    /**
     * Deletes the internal cache directory and, when external storage is mounted, the external one
     * too. deleteDir removes the directories themselves along with their contents, and both
     * results are ignored.
     */
    public static void clearAllCache() {
        deleteDir(AppManager.getApplication().getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteDir(AppManager.getApplication().getExternalCacheDir());
        }
    }

    /**
     * Deletes children depth-first, because File.delete only removes empty directories. It returns
     * false as soon as one child fails, leaving the rest in place, and returns false for a null
     * argument. A plain file skips the loop and is deleted directly.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir != null && dir.delete();
    }

    /**
     * Integer division groups levels in threes: levels 0 to 2 give index 0, 3 to 5 give index 1,
     * and so on up to index 8 for levels 24 to 26. Any index outside 0 to 8, such as level 27 or
     * higher, falls through to the final color.
     */
    public static int getLevelColor(int level) {
        int index = level / 3;

        // 每三个等级对应一种颜色
        if (index == 0) {
            return Color.parseColor("#99CC00");
        } else if (index == 1) {
            return Color.parseColor("#59DEB1");
        } else if (index == 2) {
            return Color.parseColor("#32B1E8");
        } else if (index == 3) {
            return Color.parseColor("#4D8ABB");
        } else if (index == 4) {
            return Color.parseColor("#F0B51D");
        } else if (index == 5) {
            return Color.parseColor("#FF9966");
        } else if (index == 6) {
            return Color.parseColor("#EE6363");
        } else if (index == 7) {
            return Color.parseColor("#FF0067");
        } else if (index == 8) {
            return Color.parseColor("#BC3368");
        }
        return Color.parseColor("#8524E1");
    }

    /**
     * 图片的缩放方法
     *
     * @param bitMap     ：源图片资源
     * @param dst_width  ：缩放后宽度
     * @param dst_height ：缩放后高度
     * @return 缩放后的图片
     */
    public static Bitmap zoomBitmap(Bitmap bitMap, int dst_width,
                                    int dst_height) {
        // 获取这个图片的宽和高
        int width = bitMap.getWidth();
        // Unlike compressImage, this stretches to the exact target size, so different width and
        // height ratios distort the image.
        int height = bitMap.getHeight();
        // 计算缩放率，新尺寸除原始尺寸
        float scaleWidth = ((float) dst_width) / width;
        float scaleHeight = ((float) dst_height) / height;
        // 创建操作图片用的 Matrix 对象
        Matrix matrix = new Matrix();
        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight);
        // Bitmap.createBitmap applies the matrix to the whole source rectangle, so the result has
        // dst_width by dst_height pixels; filtering is on.
        return Bitmap.createBitmap(bitMap, 0, 0, width, height,
                matrix, true);
    }

    /**
     * 根据图片的URL获取Bitmap
     *
     * @param url                图片的网络地址url
     * @param imageGetterListenr 获取到图片的回调接口
     */
    public static void getImage(String url, final ImageGetterListener imageGetterListenr) {
        // Calls onSuccess at most once. A memory-cache hit calls it on the calling thread before
        // this method returns; otherwise it is called later on the UI thread after a fetch and
        // decode. A failed fetch never calls the listener.
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        // This request only looks in the decoded bitmap memory cache and does not touch disk or
        // network, so its result is ready immediately or not at all.
        final DataSource<CloseableReference<CloseableImage>> source = imagePipeline.fetchImageFromBitmapCache(ImageRequest.fromUri(url), AppManager.getApplication());
        //从缓存拿数据，如果存在
        CloseableReference<CloseableImage> imageReference = source.getResult();
        // The cast assumes the cached image is a static bitmap.
        if (imageReference != null) {
            final Bitmap bitmap = ((CloseableBitmap) imageReference.get()).getUnderlyingBitmap();
            imageGetterListenr.onSuccess(bitmap);
            // The listener runs while the reference is still open; the bitmap is released back to
            // Fresco only after onSuccess returns, so a listener that keeps it longer should copy
            // it.
            CloseableReference.closeSafely(imageReference);
            source.close();
            return;
        }
        // The cache data source is closed on the miss path too, before a second full request
        // starts.
        source.close();

        //否则重新获取并解码图片
        final DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(ImageRequest.fromUri(url), AppManager.getApplication());
        // UiThreadImmediateExecutorService runs the callbacks on the UI thread, directly if
        // already on it.
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            public void onNewResultImpl(@Nullable Bitmap bitmap) {
                // The data source is closed before the listener runs; the bitmap handed over may
                // be null.
                dataSource.close();
                imageGetterListenr.onSuccess(bitmap);
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                // Closing on failure releases the request; the listener gets no error callback.
                dataSource.close();
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

    /**
     * Callback used by getImage. onSuccess gets a bitmap owned by Fresco's pipeline, valid while
     * the callback runs.
     */
    public interface ImageGetterListener {
        void onSuccess(Bitmap bitmap);
    }


    /**
     * Generate a value suitable for use in {@link View#setId(int)}.
     * This value will not collide with ID values generated at build time by aapt for R.id.
     *
     * @return a generated ID value
     */
    public static int generateViewId() {
        // Below API 17 ids come from the shared counter; on newer systems the platform's own
        // generator is used, so the two never share a sequence.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            for (; ; ) {
                // Standard compare-and-set loop: read, compute the next value, and retry if
                // another thread changed the counter in between. For example, when the counter
                // holds 0x00FFFFFF, that value is returned and the counter resets to 1.
                final int result = sNextGeneratedId.get();
                // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF) {
                    newValue = 1; // Roll over to 1, not 0.
                }
                if (sNextGeneratedId.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        } else {
            return View.generateViewId();
        }
    }

    /**
     * 从URL下载文件到指定目录，并返回文件对象
     *
     * @param url  文件地址
     * @param path 保存的文件路径
     * @return 下载的文件，失败时返回null
     */
    public static File downloadFile(String url, String path) {
        // The parent folder is everything before the last slash, so path must contain one or
        // substring throws; missing folders are created first.
        int index = path.lastIndexOf('/');
        String folder = path.substring(0, index);
        File folderFile = new File(folder);
        if (!folderFile.exists()) {
            folderFile.mkdirs();
        }
        InputStream input = null;
        OutputStream output = null;
        try {
            // Opens the connection and reads the body as is, with no status or length check.
            input = new URL(url).openConnection().getInputStream();
            File file = new File(path);
            file.createNewFile();
            output = new FileOutputStream(file);
            // Copies in 4 KB chunks until read returns -1 at end of stream.
            byte data[] = new byte[4096];

            int count = -1;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }
            // The return value is kept while the finally block still runs and closes both streams.
            return file;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            try {
                if (input != null) input.close();
                output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reached only after an exception was caught and logged, so null means the download
        // failed; a partly written file may be left at path.
        return null;
    }

    /**
     * 从ZIP文件解压到指定的目录下
     *
     * @param zipFile      zipped file
     * @param directoryStr output directory
     * @return true --- success  false --- fail
     */
    public static boolean unzipFile(File zipFile, String directoryStr) {
        // flag becomes false on the first I/O error but extraction goes on with the remaining
        // entries, so false can mean partial extraction.
        boolean flag = true;
        //创建目录
        File directory = new File(directoryStr);
        if (!directory.exists()) {
            if (!directory.mkdirs()) {
                return false;
            }
        } else if (!directory.isDirectory()) {
            // A plain file standing where the directory should be is removed so the directory can
            // be made.
            deleteFile(directory);
            if (!directory.mkdirs()) {
                return false;
            }
        }

        ZipFile zFile = null;
        try {
            // A zip file that cannot be opened leaves zFile null and skips extraction, returning
            // false.
            zFile = new ZipFile(zipFile);
        } catch (IOException e) {
            flag = false;
            e.printStackTrace();
        }
        if (zFile != null) {
            Enumeration<?> enu = zFile.entries();
            ZipEntry zipEntry = null;
            InputStream inputStream = null;
            OutputStream outputStream = null;

            //遍历zip文件内的所有文件
            while (enu.hasMoreElements()) {
                inputStream = null;
                outputStream = null;
                try {
                    zipEntry = (ZipEntry) enu.nextElement();
                    // Entry names are appended to the target directory, so nested entries create
                    // matching subfolders below it.
                    String outPath = directoryStr + File.separator + zipEntry.getName();
                    // The path bytes are taken as ISO-8859-1 and decoded again as GB2312, which
                    // turns names stored in that legacy encoding back into readable characters.
                    outPath = new String(outPath.getBytes("8859_1"), "GB2312");
                    //解压后的目标文件
                    File file = new File(outPath);
                    //跳过指向解压目录之外的条目
                    if (!file.getCanonicalPath().startsWith(directory.getCanonicalPath() + File.separator)) {
                        continue;
                    }
                    //跳过目录条目
                    if (zipEntry.isDirectory()) {
                        continue;
                    }

                    //判断文件合法性
                    if (file.exists() && !AppTools.isValidFile(file)) {
                        // Existing files of 100 bytes or less count as invalid and are removed so
                        // they can be extracted again.
                        file.delete();
                    }
                    // Existing files larger than 100 bytes are kept and skipped, so extracting the
                    // same archive twice does not rewrite them.
                    if (!file.exists()) {
                        File parent = file.getParentFile();
                        if (!parent.exists()) {
                            parent.mkdirs();
                        }
                        file.createNewFile();
                    } else {
                        continue;
                    }

                    outputStream = new FileOutputStream(file);
                    // Each entry gets a fresh 1 MB buffer; the loop copies until read returns 0 or
                    // -1.
                    byte[] buf = new byte[1024 * 1024];
                    inputStream = zFile.getInputStream(zipEntry);
                    int size;
                    while ((size = inputStream.read(buf)) > 0) {
                        outputStream.write(buf, 0, size);
                    }
                } catch (IOException e) {
                    // The error is recorded and logged, then the loop moves on to the next entry.
                    flag = false;
                    e.printStackTrace();
                } finally {
                    try {
                        if (inputStream != null)
                            inputStream.close();
                        if (outputStream != null)
                            outputStream.close();
                    } catch (IOException e) {
                        flag = false;
                        e.printStackTrace();
                    }
                }
            }
            try {
                zFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // True only if the directory was ready, the archive opened and no entry read, write or
        // close failed.
        return flag;
    }

    /**
     * delete file
     *
     * @param file the file which to be deleted
     */
    public static void deleteFile(File file) {
        // Recursive removal with no result: directories are emptied depth-first, then deleted.
        // Failures are silent, and a path that neither exists nor is a file or directory is left
        // untouched.
        if (file.isFile()) {
            file.delete();
            return;
        }
        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            // listFiles returns null when the directory cannot be listed; that case is treated
            // like an empty directory.
            if (childFiles == null || childFiles.length == 0) {
                file.delete();
            } else {
                for (int i = 0; i < childFiles.length; i++) {
                    deleteFile(childFiles[i]);
                }
                file.delete();
            }
        }
    }

    /**
     * 检查文件是否合法
     *
     * @param file 要检查的文件
     * @return 是普通文件且大小超过100字节时返回true
     */
    public static boolean isValidFile(File file) {
        // The size rule reads file length, so a missing file or a directory is invalid, and a file
        // of exactly 100 bytes is also invalid.
        if (file != null && file.isFile()) {
            long size = file.length();
            if (size > 100) {
                return true;
            }
        }
        return false;
    }


    /**
     * 获取进程名称
     *
     * @param pid 进程id
     * @return 进程名称，读取失败时返回null
     */
    public static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // Reads the process's command line from procfs; for an app process its first line
            // holds the process name, which is trimmed of surrounding whitespace.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            // A readable but empty file returns the empty or null line as read, which differs from
            // the null given on an exception.
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }

    /**
     * get version name of current apk
     *
     * @return versionName
     */
    public static String getVersion(Context con) {
        // Starts as an empty string, so a failed package lookup returns "" rather than null.
        String versionName = "";
        try {
            PackageManager packageManager = con.getApplicationContext().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(con.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }
        return versionName;
    }

    /**
     * get version code of current apk
     *
     * @return versionCode
     */
    public static int getVersionCode(Context con) {
        // 0 is returned when the package lookup fails.
        int versionCode=0;
        try {
            PackageManager packageManager = con.getApplicationContext().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(con.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }
        return versionCode;
    }


    /**
     * Reads a field by reflection, making private fields readable. objclazz selects the class that
     * declares the field, which is needed for fields inherited from a superclass because
     * getDeclaredField only sees the class's own fields.
     */
    public static Object getMember(Object obj, String name, Class objclazz) {
        try {
            // When objclazz is given, obj may be null for a static field; when it is null, obj
            // must not be null.
            Class objCla = objclazz == null ? obj.getClass() : objclazz;
            Field field = objCla.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure, such as a missing field or a type mismatch, is logged and yields null,
        // which callers cannot tell apart from a field whose value is null.
        return null;
    }

    public static void copyToClipboard(String text) {
        ClipboardManager clipboardManager = (ClipboardManager) AppManager.getCurrentActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // Stores plain text with a fixed label; the label is only a description shown by the
        // system, not part of the copied text.
        ClipData clipboardData = ClipData.newPlainText("Label", text);
        clipboardManager.setPrimaryClip(clipboardData);
    }

    /**
     * Uses integer division of the real screen height by width: 2340 / 1080 gives 2 and returns
     * true, while 1920 / 1080 gives 1 and returns false. The result depends on orientation,
     * because in landscape the height is the shorter side.
     */
    public static boolean isFullScreen() {
        int screenHeight = AppTools.getScreenHeight();
        int screenWidth = AppTools.getScreenWidth();
        if (screenHeight / screenWidth >= 2) {
            return true;
        }
        return false;
    }

    public static boolean isBackground(Context context) {
        ActivityManager activityManager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        // Defaults to true, so the app counts as in the background when no running process matches
        // its package name.
        boolean isBackground = true;
        List<ActivityManager.RunningAppProcessInfo> appProcesses =
                activityManager.getRunningAppProcesses();
        // Every process whose name equals the package name is checked and the last match decides.
        // Only foreground or visible importance counts as not in the background.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {

            if (appProcess.processName.equals(context.getPackageName())) {
                if (appProcess.importance ==
                        ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    //后台运行
                    isBackground = true;
                } else if (appProcess.importance ==
                        ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND//前台运行
                        || appProcess.importance ==
                        ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {//可见的
                    isBackground = false;
                } else {
                    isBackground = true;
                }
            }
        }

        return isBackground;
    }

    /**
     * Always false, so any code that branches on this flag only ever takes the non-debug path.
     */
    public static boolean isDebug() {
        return false;
    }

    /**
     * Maps a filter name to its drawable and decodes a new bitmap on each call, using the current
     * activity's resources. Names are matched exactly and case-sensitively.
     */
    public static Bitmap getFilterBitmap(String name) {
        if (name.equals("baixi")) {
            return BitmapFactory.decodeResource(AppManager.getCurrentActivity().getResources(), R.drawable.beauty_filter_baixi);
        }
        if (name.equals("biaozhun")) {
            return BitmapFactory.decodeResource(AppManager.getCurrentActivity().getResources(), R.drawable.beauty_filter_biaozhun);
        }
        if (name.equals("ziran")) {
            return BitmapFactory.decodeResource(AppManager.getCurrentActivity().getResources(), R.drawable.beauty_filter_ziran);
        }
        if (name.equals("yinghong")) {
            return BitmapFactory.decodeResource(AppManager.getCurrentActivity().getResources(), R.drawable.beauty_filter_yinghong);
        }
        if (name.equals("yunshang")) {
            return BitmapFactory.decodeResource(AppManager.getCurrentActivity().getResources(), R.drawable.beauty_filter_yunshang);
        }
        if (name.equals("chunzhen")) {
            return BitmapFactory.decodeResource(AppManager.getCurrentActivity().getResources(), R.drawable.beauty_filter_chunzhen);
        }
        if (name.equals("bailan")) {
            return BitmapFactory.decodeResource(AppManager.getCurrentActivity().getResources(), R.drawable.beauty_filter_bailan);
        }
        if (name.equals("yuanqi")) {
            return BitmapFactory.decodeResource(AppManager.getCurrentActivity().getResources(), R.drawable.beauty_filter_yuanqi);
        }
        if (name.equals("chaotuo")) {
            return BitmapFactory.decodeResource(AppManager.getCurrentActivity().getResources(), R.drawable.beauty_filter_chaotuo);
        }
        if (name.equals("xiangfen")) {
            return BitmapFactory.decodeResource(AppManager.getCurrentActivity().getResources(), R.drawable.beauty_filter_xiangfen);
        }
        if (name.equals("meibai")) {
            return BitmapFactory.decodeResource(AppManager.getCurrentActivity().getResources(), R.drawable.beauty_filter_meibai);
        }
        if (name.equals("langman")) {
            return BitmapFactory.decodeResource(AppManager.getCurrentActivity().getResources(), R.drawable.beauty_filter_langman);
        }
        if (name.equals("qingxin")) {
            return BitmapFactory.decodeResource(AppManager.getCurrentActivity().getResources(), R.drawable.beauty_filter_qingxin);
        }
        if (name.equals("weimei")) {
            return BitmapFactory.decodeResource(AppManager.getCurrentActivity().getResources(), R.drawable.beauty_filter_weimei);
        }
        if (name.equals("fennen")) {
            return BitmapFactory.decodeResource(AppManager.getCurrentActivity().getResources(), R.drawable.beauty_filter_fennen);
        }
        if (name.equals("huaijiu")) {
            return BitmapFactory.decodeResource(AppManager.getCurrentActivity().getResources(), R.drawable.beauty_filter_huaijiu);
        }
        if (name.equals("landiao")) {
            return BitmapFactory.decodeResource(AppManager.getCurrentActivity().getResources(), R.drawable.beauty_filter_landiao);
        }
        if (name.equals("qingliang")) {
            return BitmapFactory.decodeResource(AppManager.getCurrentActivity().getResources(), R.drawable.beauty_filter_qingliang);
        }
        if (name.equals("rixi")) {
            return BitmapFactory.decodeResource(AppManager.getCurrentActivity().getResources(), R.drawable.beauty_filter_rixi);
        }
        // Any name not listed gives null, so callers must handle a missing filter.
        return null;
    }
}
