package com.baidu.ihucdm.doctor.bean;

import java.util.List;

/**
 * A recognised voice command posted on EventBus: the intent name (e.g. "short_command") and its
 * slots, whose first value is the command word (e.g. "暂停").
 */
public class IntentBean {
    public String name;
    /**
     * Null unless filled in; the command word is the value of the first element.
     */
    public List<SlotsBean> slots;

    public String getName() {
        return name;
    }

    public List<SlotsBean> getSlots() {
        return slots;
    }

    public static class SlotsBean {
        public String value;

        public String getValue() {
            return value;
        }
    }
}
