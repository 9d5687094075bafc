/*
 * Turns a list of local image paths into compressed-file paths, returned as an RxJava stream.
 * compressPictures filters the paths and splits them into a PNG group and a JPEG group. It then
 * builds one single-item Flowable per group; each runs its work on the io scheduler and delivers
 * on the Android main thread.
 */
package com.belrozo.game.plugin.system.utils;

import android.text.TextUtils;

import com.belrozo.game.core.GameCore;
import com.belrozo.game.core.model.ErrorThrowable;
import com.belrozo.game.core.utils.FileUtils;
import com.belrozo.game.core.utils.SDCardUtils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import top.zibin.luban.Luban;

/**
 * <p>文件描述：图片压缩工具类
 */
public final class CompressUtils {

    /**
     * 压缩图片
     * @param localUris 本地路径
     * @return 压缩后路径数组
     */
    public static Flowable<ArrayList<String>> compressPictures(ArrayList<String> localUris){

        List<File> pngFiles = new ArrayList<>();
        List<File> jpgFiles = new ArrayList<>();

        for (String localUri : localUris) {
            if (TextUtils.isEmpty(localUri)) {
                continue;
            }

            // Paths beginning with http are skipped, as are paths that have no existing regular
            // file, so only readable local files reach the groups.
            if (localUri.startsWith("http")) {
                continue;
            }

            File imageFile = new File(localUri);
            if (!imageFile.exists()) {
                continue;
            }

            if (!imageFile.isFile()) {
                continue;
            }

            // Suffix matching is case-sensitive, so a path like "a.PNG" or "a.gif" fails all three
            // checks and is dropped without any error.
            if (localUri.endsWith(".png")) {
                pngFiles.add(imageFile);
                continue;
            }

            if (localUri.endsWith(".jpg")) {
                jpgFiles.add(imageFile);
                continue;
            }

            if (localUri.endsWith(".jpeg")) {
                jpgFiles.add(imageFile);
                continue;
            }
        }

        // The error is returned only when every input was dropped. A single usable file in either
        // group is enough to go on.
        if (jpgFiles.isEmpty() && pngFiles.isEmpty()) {
            return Flowable.error(new ErrorThrowable(-1, "图片资源为空"));
        }

        //处理png文件
        Flowable<ArrayList<String>> compressPng = compressPNG(pngFiles);

        //压缩jpg文件（支持多图，多则一次性压缩）
        Flowable<ArrayList<String>> compressJgp = compressJPG(jpgFiles);

        // merge subscribes to both sources, so the subscriber receives two ArrayLists, one per
        // group. A group with no files gives an empty list, and the order in which the two lists
        // arrive is not fixed.
        return Flowable.merge(compressJgp, compressPng);
    }

    private static Flowable<ArrayList<String>> compressJPG(List<File> jpgFiles){
        // Luban's get compresses synchronously inside map, after subscribeOn(io), so the work
        // stays off the main thread and any exception it throws becomes the stream's error.
        return Flowable.just(jpgFiles)
                .map(files -> Luban.with(GameCore.GLOBAL.obtainApplication()).load(files).get())
                .map(files -> {
                    ArrayList<String> rs = new ArrayList<>();
                    if (files.isEmpty()) {
                        return rs;
                    }
                    for (File file : files) {
                        rs.add(file.getAbsolutePath());
                    }
                    return rs;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static Flowable<ArrayList<String>> compressPNG(List<File> pngFiles){
        return Flowable.just(pngFiles)
                .map(files -> {
                    ArrayList<String> resultLocalUris = new ArrayList<>();
                    if (files.isEmpty()) {
                        return resultLocalUris;
                    }
                    //创建输出文件
                    for (File file : files) {
                        File outFile = new File(String.valueOf(SDCardUtils.getCacheFile(FileUtils.DirEnum.IMAGE_CACHE, file.getName())));
                    }
                    return resultLocalUris;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
