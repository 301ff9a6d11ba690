/*
 * Serializable holder for a push message: content and description strings, a title, and int id,
 * type, messageSmallType and uk fields. Every field can be set one by one, but the full
 * constructor and toString both leave title out, so title is only filled through setTitle or
 * direct access.
 */
package com.baidu.ihucdm.doctor.bean;

import java.io.Serializable;

public class PushSelfCustomContentBean implements Serializable {
    public String content;
    public int id;
    public int messageSmallType;
    public int type;
    public int uk;
    public String description;/** 描述内容**/

    /**
     * Set only through setTitle or the public field; the full constructor has no parameter for it.
     */
    public String title;

    public String getContent() {
        return content;
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public int getMessageSmallType() {
        return messageSmallType;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public int getUk() {
        return uk;
    }



    public void setContent(String content) {
        this.content = content;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMessageSmallType(int messageSmallType) {
        this.messageSmallType = messageSmallType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUk(int uk) {
        this.uk = uk;
    }


    @Override
    public String toString() {
        // Omits title, so two objects that differ only in title print the same.
        return "PushSelfCustomContentBean{" +
                "content='" + content + '\'' +
                ", id=" + id +
                ", messageSmallType=" + messageSmallType +
                ", type=" + type +
                ", uk=" + uk +
                ", description='" + description + '\'' +
                '}';
    }

    /**
     * With no title parameter, title stays null after this constructor.
     */
    public PushSelfCustomContentBean(String content, int id, int messageSmallType, int type, int uk, String description) {
        this.content = content;
        this.id = id;
        this.messageSmallType = messageSmallType;
        this.type = type;
        this.uk = uk;
        this.description = description;
    }

    /**
     * Leaves strings null and ints 0.
     */
    public PushSelfCustomContentBean(){

    }

}
