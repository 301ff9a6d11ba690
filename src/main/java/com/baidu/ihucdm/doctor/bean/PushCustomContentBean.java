/*
 * Serializable holder for how a notification should look: title, description, an image string and
 * int codes for display style, sound and vibration. It can be built empty and filled by setters,
 * or all at once through the full constructor.
 */
package com.baidu.ihucdm.doctor.bean;

import java.io.Serializable;

/**
 * <p>
 * 描述:自定义通知栏样式的实体类
 * <p/>
 */
public class PushCustomContentBean implements Serializable {
    public String description;/** 描述内容**/
    public int display;/** 样式**/
    /**
     * Sound and vibrate are ints rather than booleans; this class gives no meaning to their
     * values.
     */
    public int sound;/** 是否响铃**/
    public String title;/** 标题**/
    public int vibrate;/** 是否震动**/
    public String img;

    public String getDescription() {
        return description;
    }

    public int getDisplay() {
        return display;
    }

    public String getImg() {
        return img;
    }

    public int getSound() {
        return sound;
    }

    public String getTitle() {
        return title;
    }

    public int getVibrate() {
        return vibrate;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDisplay(int display) {
        this.display = display;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setSound(int sound) {
        this.sound = sound;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVibrate(int vibrate) {
        this.vibrate = vibrate;
    }


    @Override
    public String toString() {
        // The printed label reads RequestPushCenterMsgParam rather than this class's name, so log
        // lines for this type carry that label.
        return "RequestPushCenterMsgParam{" +
                "description='" + description + '\'' +
                ", display=" + display +
                ", sound=" + sound +
                ", title='" + title + '\'' +
                ", vibrate=" + vibrate +
                ", img='" + img + '\'' +
                '}';
    }

    /**
     * Arguments follow field declaration order: description, display, sound, title, vibrate, img.
     */
    public PushCustomContentBean(String description, int display, int sound, String title, int vibrate, String img) {
        this.description = description;
        this.display = display;
        this.sound = sound;
        this.title = title;
        this.vibrate = vibrate;
        this.img = img;
    }

    /**
     * Leaves the strings null and the ints 0.
     */
    public PushCustomContentBean(){

    }
}
