/*
 * Saves a previewed image into the public DCIM/Camera folder and reports the outcome through
 * toasts. savePic picks one of three routes from the url. A url ending in ".gif" is fetched as raw
 * bytes and written unchanged. A url whose BasicNetwork.newImgFile file already exists is copied
 * byte for byte. Any other url is loaded as a Bitmap and re-encoded. The gif and bitmap routes
 * finish later in loader callbacks, so their toasts arrive after savePic has returned. The static
 * showToast flag is state shared between saveCommonPic and its listener.
 */
package com.dravidor.views.preview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.telmetor.bnf.net.BitmapListener;
import com.telmetor.bnf.net.CommonDataLoader;
import com.telmetor.bnf.utils.ImageParamUtils;
import com.telmetor.bnf.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImgPreviewHelper {
    /**
     * saveCommonPic resets this to false on each call, and the first successful write sets it to
     * true. If the listener's onResponse runs again for the same request, the file is written
     * again but no second toast appears.
     */
    private static boolean showToast = false;
    /**
     * Copies the file at path urlSrc into urlTar. It returns with no toast when the source does
     * not exist or urlTar is null. On success it shows a toast naming urlTar's parent folder, and
     * any exception shows the failure toast instead. Both streams are closed in finally, and
     * errors from closing are ignored.
     */
    public static void saveToFile(Context context,String urlSrc,File urlTar){
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            File file = new File(urlSrc);
            if (!file.exists()){
                return;
            }
            if (urlTar == null){
                return;
            }
            fis = new FileInputStream(file);
            fos =  new FileOutputStream(urlTar);
            byte[] buf = new byte[1024];
            int c = 0;
            // read returns -1 at end of stream, which ends the loop. Each pass writes only the c
            // bytes actually read, so a 2500-byte file goes out as 1024, 1024 and 452.
            while ((c = fis.read(buf)) > 0) {
                fos.write(buf, 0, c);
            }
            Utils.showToast(context, "图片已保存至" + urlTar.getParentFile().getAbsolutePath() + "文件夹中");
        }
        catch (Exception e){
            e.printStackTrace();
            Utils.showToast(context, "保存失败");
        }
        finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (Exception e) {
            }
        }
    }


    /**
     * Never throws to the caller: any exception, and also OutOfMemoryError, becomes the failure
     * toast.
     */
    public static void savePic(final Context context, String url) {
        try {
            String filePath = url;
            boolean isGif = false;
            boolean isFile = false;
            String fileType = ".jpg";
            // Only a lowercase ".gif" suffix selects the gif route, and for that route filePath
            // stays the url itself.
            if (url.endsWith(".gif")) {
                fileType = ".gif";
                isGif = true;
            } else {
                // For a non-gif url, if the file from BasicNetwork.newImgFile exists, its absolute
                // path replaces filePath and that file is copied as is, even though the target
                // name ends in ".jpg".
                File file = BasicNetwork.newImgFile(url);
                if (file != null && file.exists()) {
                    isFile = true;
                    filePath = file.getAbsolutePath();
                }
            }

            // The target name is the current time in milliseconds plus the chosen extension, under
            // DCIM/Camera, for example ".../DCIM/Camera/<millis>.gif".
            final File bitmapFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/" + System.currentTimeMillis() + fileType);
            // Creates the Camera directory when it is missing.
            if (!bitmapFile.getParentFile().exists()) {
                bitmapFile.getParentFile().mkdirs();
                bitmapFile.createNewFile();
            }

            if (isGif) {
                saveGifPic(context,filePath,bitmapFile);
            } else if (isFile) {
                saveToFile(context, filePath,bitmapFile);
            } else {
                saveCommonPic(context,url,bitmapFile);
            }
            // Asks the media scanner to index the target file so it shows up in gallery apps. The
            // broadcast is sent right after the save is started, whichever route was taken.
            final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            final Uri uri = Uri.fromFile(bitmapFile);
            intent.setData(uri);
            context.sendBroadcast(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
            Utils.showToast(context, "保存失败");
        }
        catch (OutOfMemoryError error){
            Utils.showToast(context, "保存失败");
        }
    }


    /**
     * Requests the url's raw bytes through CommonDataLoader and writes them unchanged to
     * bitmapFile, which keeps the gif animation. onStart shows a saving toast. A null body or a
     * loader error shows the failure toast.
     */
    private static void saveGifPic(final Context context, String url,final File bitmapFile){
        CommonDataLoader.getInstance(context).startGifRequest(url, new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                if (response != null) {
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(bitmapFile);
                        fos.write(response);
                        fos.close();
                        Utils.showToast(context, "图片已保存至" + bitmapFile.getParentFile().getAbsolutePath() + "文件夹中");
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Utils.showToast(context, "保存失败");
                    } catch (IOException e) {
                        e.printStackTrace();
                        Utils.showToast(context, "保存失败");
                    } finally {
                        try {
                            if (fos != null) {
                                fos.close();
                            }
                        } catch (IOException e) {
                        }
                    }
                } else {
                    Utils.showToast(context, "保存失败");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.showToast(context, "保存失败");
            }

            @Override
            public void onStart() {
                Utils.showToast(context, "正在保存到sd卡");
            }
        });
    }

    /**
     * Loads the url, first passed through ImageParamUtils.getGalleryPicArg, as a Bitmap and writes
     * it to bitmapFile. A null bitmap shows a load-failure toast rather than the save-failure one.
     * OutOfMemoryError while encoding is caught alongside exceptions.
     */
    private static void saveCommonPic(final Context context, String url ,final File bitmapFile){
        showToast = false;
        CommonDataLoader.getInstance(context).startImageRequest(ImageParamUtils.getGalleryPicArg(url), new BitmapListener() {
            @Override
            public void onResponse(Bitmap response) {
                if (response != null) {
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(bitmapFile);
                        // JPEG, as the ".jpg" name says, at the best quality.
                        response.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        if (!showToast) {
                            showToast = true;
                            Utils.showToast(context, "图片已保存至" + bitmapFile.getParentFile().getAbsolutePath() + "文件夹中");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Utils.showToast(context, "保存失败");
                    }
                    catch (OutOfMemoryError error){
                        Utils.showToast(context, "保存失败");
                    }
                    finally {
                        try {
                            if (fos != null) {
                                fos.close();
                            }
                        } catch (IOException e) {
                        }
                    }
                } else {
                    Utils.showToast(context, "图片加载失败");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.showToast(context, "保存失败");
            }

            @Override
            public void onStart() {
                Utils.showToast(context, "正在保存到sd卡");
            }
        });

    }
}
