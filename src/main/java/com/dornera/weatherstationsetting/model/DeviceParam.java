package com.dornera.weatherstationsetting.model;

import java.io.Serializable;

/**
 * One device parameter: its id, the data type that decides its byte form, its meaning and its
 * value as text.
 */
public class DeviceParam implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;
    private Integer id;
    private String dictType;
    private String meaning;
    private String value;

    public DeviceParam(Integer id, String dictType, String meaning, String value) {
        this.id = id;
        this.dictType = dictType;
        this.meaning = meaning;
        this.value = value;
    }

    public Integer getId() {
        return id;
    }

    public String getDictType() {
        return dictType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public DeviceParam clone() {
        try {
            return (DeviceParam) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
