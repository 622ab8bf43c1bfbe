/*
 * Holds an animated-avatar archive name and URL, and derives its local paths by joining
 * PersonalUtils' profile directory with a name derived from imgZip. needUpdateImgZip and
 * getProfileBp both read the directory given by getSaveZipPath: one decides whether it must be
 * downloaded again, the other decodes its files into bitmaps.
 */
package com.torbedor.personal.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.torbedor.personal.util.PersonalUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 个人中心下载头像动画图
 */
public class UserProfile implements Serializable {
    // 头像动画图
    public String imgZip;
    // 头像动画图URL
    public String url;

    public boolean isUnPressing;

    public boolean isShow;


    /**
     * 本地目录不存在或为空时需要重新下载
     */
    public boolean needUpdateImgZip() {
        boolean needUpdate = true;
        if (PersonalUtils.isDirExist(getSaveZipPath())) {
            File fileDir = new File(getSaveZipPath());
            // listFiles returns null when the path is not a directory or cannot be read, so both
            // that case and an empty directory leave needUpdate true.
            if (fileDir.listFiles() != null && fileDir.listFiles().length != 0) {
                needUpdate = false;
            }
        }
        return needUpdate;
    }

    /**
     * 返回命名后的zip下载路径与名字（拼接出）
     */
    public String getSaveZipPath() {
        return PersonalUtils.getProfileZipPath() + PersonalUtils.getProfileName(imgZip);
    }

    /**
     * 返回命名后的zip下载的名字
     */
    public String getSaveZipName() {
        return PersonalUtils.getProfileName(imgZip);
    }

    /**
     * 返回命名后的解压目录（拼接出）
     */
    public String getUnZipFile() {
        // The name is used twice, giving a nested path of the form base + name + "/" + name.
        return PersonalUtils.getProfileZipPath() + PersonalUtils.getProfileName(imgZip)
                + "/" + PersonalUtils.getProfileName(imgZip);
    }

    /**
     * 由命名后的名字得到depress的路径
     */
    public String getDepressPath() {
        return PersonalUtils.getProfileDepressPath(PersonalUtils.getProfileName(imgZip));
    }

    /**
     * 返回本地存储目录中的文件，即为头像
     */
    public ArrayList<Bitmap> getProfileBp() {
        if (PersonalUtils.isDirExist(getSaveZipPath())) {
            File fileDir = new File(getSaveZipPath());
            int len = 0;
            if (fileDir.listFiles() != null) {
                len = fileDir.listFiles().length;
            }
            // A missing, unreadable or empty directory all fall through to the null return below,
            // never an empty list.
            if (len > 0) {
                ArrayList<Bitmap> profiles = new ArrayList<>();
                for (int i = 0; i < fileDir.listFiles().length; i++) {
                    if (fileDir.listFiles()[i] != null) {
                        String fileUrl = fileDir.listFiles()[i].getPath();
                        if (fileDir.exists()) {
                            // decodeFile yields null for a file it cannot decode, so the list may
                            // hold null entries; order follows listFiles, which is not sorted.
                            profiles.add(BitmapFactory.decodeFile(fileUrl));
                        }
                    }
                }
                return profiles;
            }
        }
        return null;
    }

}
