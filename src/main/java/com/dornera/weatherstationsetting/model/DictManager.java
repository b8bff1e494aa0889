/*
 * Keeps a fixed table of device parameters keyed by numeric id, each with a wire type, and
 * converts between that table and byte frames. A single lazily created instance builds the table
 * once. getParameters decodes a received frame by looking up each entry's id, decoding its bytes
 * by the table's type and storing the text on the cached DeviceParam. getBytes goes the other way,
 * turning one parameter's text into id, length and value bytes. Decoded values land on the shared
 * cached objects, so each decode overwrites what earlier callers hold.
 */
package com.dornera.weatherstationsetting.model;

import com.dornera.weatherstationsetting.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DictManager {
    /**
     * Maps id to its DeviceParam and is filled once in the constructor. It is the only source of
     * each id's type, and getParameters writes decoded values into these same objects.
     */
    private Map<Integer, DeviceParam> paramCache = new HashMap<Integer, DeviceParam>();
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static DictManager instance;

    //DeviceParam（Id, 数据类型, 含义,参数值）
    private DictManager() {
        // Every entry starts with an empty value. Type strings vary in case and some carry a
        // trailing space ("Float ", "HexString "), which the trim and equalsIgnoreCase calls in
        // getParameters and getBytes absorb.
        List<DeviceParam> paramList = new ArrayList<DeviceParam>();
        paramList.add(new DeviceParam(2000, "String", "LED屏标头(默认：扬尘在线监测)", ""));
        paramList.add(new DeviceParam(2001, "INT16U", "LED屏切屏时间 秒(默认5S)", ""));
        paramList.add(new DeviceParam(2002, "INT8U", "LED屏参数类型(默认3行)0:整体4行1:整体3行", ""));
        paramList.add(new DeviceParam(2003, "float", "PM2.5偏差值(默认值0)", ""));
        paramList.add(new DeviceParam(2004, "float", "PM10偏差值(默认值0)", ""));
        paramList.add(new DeviceParam(2005, "float", "TSP偏差值(默认值0)", ""));
        paramList.add(new DeviceParam(2006, "float", "噪声偏差值(默认值0)", ""));
        paramList.add(new DeviceParam(2007, "float", "温度偏差值(默认值0)", ""));
        paramList.add(new DeviceParam(2008, "Float ", "湿度偏差值(默认值0)", ""));
        paramList.add(new DeviceParam(2009, "Float ", "风速偏差值(默认值0)", ""));
        paramList.add(new DeviceParam(2010, "INT8U", "PM2.5PM10是否显示 1：显示  0：不显示", ""));
        paramList.add(new DeviceParam(2011, "INT8U", "TSP是否显示 1：显示  0：不显示", ""));
        paramList.add(new DeviceParam(2012, "INT8U", "噪声是否显示 1：显示  0：不显示", ""));
        paramList.add(new DeviceParam(2013, "INT8U", "温度/湿度是否显示1：显示  0：不显示", ""));
        paramList.add(new DeviceParam(2014, "INT8U", "风速是否显示1：显示  0：不显示", ""));
        paramList.add(new DeviceParam(2015, "INT8U", "风向是否显示1：显示  0：不显示", ""));
        paramList.add(new DeviceParam(2016, "INT8U", "风力是否显示1：显示  0：不显示", ""));
        paramList.add(new DeviceParam(2017, "INT8U", "大气压力是否显示1：显示  0：不显示", ""));
        paramList.add(new DeviceParam(2018, "INT8U", "光照度是否显示1：显示  0：不显示", ""));
        paramList.add(new DeviceParam(2019, "INT8U", "是否显示时间1：显示  0：不显示", ""));
        paramList.add(new DeviceParam(2020, "float", "扬尘启动值(默认值：1000)", ""));
        paramList.add(new DeviceParam(2021, "float", "扬尘控制回差(默认值100)", ""));
        paramList.add(new DeviceParam(2022, "INT16U", "雾炮最长工作时间 分钟 默认20", ""));
        paramList.add(new DeviceParam(2023, "INT16U", "雾炮最小工作间隔 分钟 默认10", ""));
        paramList.add(new DeviceParam(2024, "INT16U", "数据上传间隔 秒 默认值：20", ""));
        paramList.add(new DeviceParam(2025, "float", "噪声上限值 db 默认值：120", ""));
        paramList.add(new DeviceParam(2026, "String", "ICCID值", ""));
        paramList.add(new DeviceParam(2027, "String", "GPRS目标地址", ""));
        paramList.add(new DeviceParam(2028, "String", "GPRS目标端口", ""));
        paramList.add(new DeviceParam(2029, "HexString ", "终端地址(BCD码显示)", ""));
        paramList.add(new DeviceParam(2030, "String ", "APN接入点名称", ""));
        paramList.add(new DeviceParam(2031, "String ", "APN用户名", ""));
        paramList.add(new DeviceParam(2032, "String ", "APN密码", ""));
        paramList.add(new DeviceParam(2033, "String ", "MN码", ""));
        paramList.add(new DeviceParam(2034, "INT32U ", "数据上传间隔", ""));
        paramList.add(new DeviceParam(2035, "String", "IMEI值", ""));
        paramList.add(new DeviceParam(2036, "INT8U", "土壤温度是否显示 1：显示  0：不显示", ""));
        paramList.add(new DeviceParam(2037, "INT8U", "土壤水分是否显示 1：显示  0：不显示", ""));
        paramList.add(new DeviceParam(2038, "INT8U", "EC(土壤电导率)是否显示 1：显示  0：不显示", ""));
        paramList.add(new DeviceParam(2039, "INT8U", "土壤2温度是否显示 1：显示  0：不显示", ""));
        paramList.add(new DeviceParam(2040, "INT8U", "土壤2水分是否显示 1：显示  0：不显示", ""));
        paramList.add(new DeviceParam(2041, "INT8U", "EC2(土壤电导率)是否显示 1：显示  0：不显示", ""));
        paramList.add(new DeviceParam(2042, "INT8U", "土壤3温度是否显示 1：显示  0：不显示", ""));
        paramList.add(new DeviceParam(2043, "INT8U", "土壤3水分是否显示 1：显示  0：不显示", ""));
        paramList.add(new DeviceParam(2044, "INT8U", "EC3(土壤电导率)是否显示 1：显示  0：不显示", ""));
        paramList.add(new DeviceParam(2045, "INT8U", "土壤4温度是否显示 1：显示  0：不显示", ""));
        paramList.add(new DeviceParam(2046, "INT8U", "土壤4水分是否显示 1：显示  0：不显示", ""));
        paramList.add(new DeviceParam(2047, "INT8U", "EC4(土壤电导率)是否显示 1：显示  0：不显示", ""));
        paramList.add(new DeviceParam(2048, "INT8U", "雨雪是否显示 1：显示  0：不显示", ""));
        paramList.add(new DeviceParam(2049, "INT8U", "紫外线强度是否显示 1：显示  0：不显示", ""));
        paramList.add(new DeviceParam(2050, "INT8U", "总辐射是否显示 1：显示  0：不显示", ""));
        paramList.add(new DeviceParam(2051, "INT8U", "光合有效辐射是否显示 1：显示  0：不显示", ""));
        paramList.add(new DeviceParam(2052, "INT8U", "PH是否显示 1：显示  0：不显示", ""));
        paramList.add(new DeviceParam(2053, "INT8U", "PH2是否显示 1：显示  0：不显示", ""));
        paramList.add(new DeviceParam(2054, "INT8U", "PH3是否显示 1：显示  0：不显示", ""));
        paramList.add(new DeviceParam(2055, "INT8U", "光学雨量是否显示 1：显示  0：不显示", ""));
        paramList.add(new DeviceParam(2056, "INT8U", "氧气是否显示 1：显示  0：不显示", ""));
        paramList.add(new DeviceParam(2057, "INT8U", "一氧化碳是否显示 1：显示  0：不显示", ""));
        paramList.add(new DeviceParam(2058, "INT8U", "臭氧是否显示 1：显示  0：不显示", ""));
        paramList.add(new DeviceParam(2059, "INT8U", "二氧化氮(NO2)是否显示 1：显示  0：不显示", ""));
        paramList.add(new DeviceParam(2060, "INT8U", "二氧化硫(SO2)是否显示 1：显示  0：不显示", ""));
        paramList.add(new DeviceParam(2061, "INT8U", "硫化氢(HS2)是否显示 1：显示  0：不显示", ""));
        paramList.add(new DeviceParam(2062, "INT8U", "蒸发量是否显示 1：显示  0：不显示", ""));
        paramList.add(new DeviceParam(2063, "INT8U", "二氧化碳(CO2)是否显示 1：显示  0：不显示", ""));
        paramList.add(new DeviceParam(2064, "INT8U", "氮(N)是否显示 1：显示  0：不显示", ""));
        paramList.add(new DeviceParam(2065, "INT8U", "磷(P)是否显示 1：显示  0：不显示", ""));
        paramList.add(new DeviceParam(2066, "INT8U", "钾(K)是否显示 1：显示  0：不显示", ""));
        paramList.add(new DeviceParam(2067, "INT8U", "雨量是否显示 1：显示  0：不显示", ""));
        paramList.add(new DeviceParam(2068, "float", "CO2偏差值(默认值0)", ""));
        paramList.add(new DeviceParam(2069, "INT8U", "选择百叶盒PM或者百叶盒CO2\u00a0\u00a01：百叶盒PM  0：百叶盒CO2", ""));
        paramList.add(new DeviceParam(2070, "INT8U", "PM10是否显示 1：显示  0：不显示", ""));
        paramList.add(new DeviceParam(2071, "INT8U", "湿度是否显示1：显示  0：不显示", ""));
        paramList.add(new DeviceParam(2072, "String", "PK码", ""));
        paramList.add(new DeviceParam(2073, "INT16U", "Token问询间隔 分钟", ""));
        paramList.add(new DeviceParam(2074, "float", "经度", ""));
        paramList.add(new DeviceParam(2075, "float", "纬度", ""));
        paramList.add(new DeviceParam(2076, "INT8U", "负氧离子是否显示 1：显示  0：不显示", ""));
        paramList.add(new DeviceParam(2077, "INT8U", "氨气(NH3)是否显示 1：显示  0：不显示", ""));
        paramList.add(new DeviceParam(2078, "INT8U", "TVOC是否显示 1：显示  0：不显示", ""));
        paramList.add(new DeviceParam(2079, "INT8U", "大气能见度是否显示 1：显示  0：不显示", ""));
        paramList.add(new DeviceParam(2080, "INT8U", "积雪深度是否显示 1：显示  0：不显示", ""));
        paramList.add(new DeviceParam(2081, "INT8U", "投入式液位是否显示 1：显示  0：不显示", ""));
        // Keyed by id, so a repeated id later in the list would replace the earlier entry. The ids
        // shown run 2000 to 2081 with none repeated.
        for (DeviceParam param : paramList) {
            paramCache.put(param.getId(), param);
        }
    }

    /**
     * Lazy creation: the table is built on the first call, and every later call returns the same
     * object and so the same mutable DeviceParam values.
     */
    public static DictManager getInstance() {
        if (instance == null) {
            instance = new DictManager();
        }
        return instance;
    }

    /**
     * Returns the cached object itself, or null for an id outside the table. Changes the caller
     * makes to it are seen by every other holder.
     */
    public DeviceParam getDeviceParam(int id) {
        if (paramCache.containsKey(id)) {
            return paramCache.get(id);
        } else {
            return null;
        }
    }

    /**
     * The list is new but its elements are the cached objects. Order follows HashMap iteration,
     * which is not guaranteed to be ascending by id.
     */
    public List<DeviceParam> getAllParamters() {
        List<DeviceParam> paramList = new ArrayList<DeviceParam>();
        for (int key : paramCache.keySet()) {
            paramList.add(paramCache.get(key));
        }
        return paramList;
    }

    /**
     * Decodes a frame into the known parameters it carries, in frame order. Each entry is a
     * two-byte id, a one-byte length and that many value bytes. Entries with unknown ids are
     * skipped, and a failure partway returns whatever was decoded before it.
     */
    public List<DeviceParam> getParameters(byte[] bytes) {
        List<DeviceParam> paramList = new ArrayList<DeviceParam>();
        try {
            // 参数个数位于第21、22字节，参数内容从第23字节开始
            int i = 21;
            // A negative or zero count leaves the loop unrun and returns an empty list. A frame
            // shorter than 23 bytes throws here and the outer catch returns the empty list.
            short paramCount = Utils.getShort(new byte[]{bytes[i++], bytes[i++]}, 0);
            i = 23;
            for (short n = 0; n < paramCount; n++) {
                // The cursor advances past id, length and value before the id is checked, so an
                // unknown entry is skipped and the next entry is still read from the right offset.
                short dictID = Utils.getShort(new byte[]{(byte) (bytes[i++] & 0x00ff), (byte) (bytes[i++] & 0x00ff)}, 0);
                // Masking keeps the length in 0 to 255, so a length byte of 0xC8 gives 200, not
                // -56.
                short valueLen = (short) (bytes[i++] & 0x00ff);
                byte[] values = new byte[valueLen];
                // A length that runs past the end of the frame throws here. The outer catch then
                // ends the loop, dropping this entry and everything after it.
                System.arraycopy(bytes, i, values, 0, values.length);
                for (int j = 0; j < values.length; j++) {
                    values[j] = (byte) (values[j] & 0x00ff);
                }
                i += valueLen;

                // Decoding is done on the cached object, so a frame that holds the same id twice
                // adds that one object twice, and both list slots show the last value.
                if (paramCache.containsKey((int) dictID)) {
                    try {
                        DeviceParam param = paramCache.get((int) dictID);
                        // Trimming is what lets table types such as "Float " and "HexString "
                        // reach the FLOAT and HEXSTRING branches.
                        String dicType = param.getDictType().trim();
                        if (dicType.equalsIgnoreCase("INT8U") || dicType.equalsIgnoreCase("INT8S")) { //一个字节的转换
                            // INT8U reads values[0] unsigned (200 stays 200), INT8S signed. A
                            // zero-length value throws and skips only this entry.
                            param.setValue("" + (dicType.equalsIgnoreCase("INT8U") ? values[0] & 0xff : values[0]));
                        } else if (dicType.equalsIgnoreCase("INT16U") || dicType.equalsIgnoreCase("INT16S")) {
                            // Reads the value's first two bytes through Utils.getShort. A value
                            // shorter than two bytes throws and is caught just below, so only this
                            // entry is dropped.
                            short value = Utils.getShort(values, 0);
                            // INT16U is read unsigned (40000 stays 40000), INT16S signed.
                            param.setValue("" + (dicType.equalsIgnoreCase("INT16U") ? value & 0xffff : value));
                        } else if (dicType.equalsIgnoreCase("INT32U") || dicType.equalsIgnoreCase("INT32S")) {
                            // Both 32-bit variants store the result of Utils.getInt as is.
                            int value = Utils.getInt(values);
                            param.setValue("" + value);
                        } else if (dicType.equalsIgnoreCase("FLOAT")) {
                            float f = Utils.getFloat(values, 0);
                            param.setValue("" + f);
                        } else if (dicType.equalsIgnoreCase("CHAR")) {
                            // Takes the first two value bytes as a short and turns it into a
                            // single char.
                            char inputChar = (char) Utils.getShort(values, 0);
                            param.setValue("" + inputChar);
                        } else if (dicType.equalsIgnoreCase("STRING")) {
                            try {
                                // Decoded as GB2312. A table of length 0 yields the empty string.
                                param.setValue(new String(values, "GB2312"));
                            } catch (UnsupportedEncodingException e) {
                                param.setValue("");
                            }
                        } else if (dicType.equalsIgnoreCase("HEXSTRING")) {
                            String hexString = Utils.getHexString(values);
                            // Id 2029 alone has its hex text passed through
                            // Utils.reverseHexString, and getBytes applies the same call for 2029
                            // before encoding.
                            if (param.getId() == 2029) {
                                hexString = Utils.reverseHexString(hexString);
                            }
                            param.setValue(hexString);
                        } else if (dicType.equalsIgnoreCase("IP")) {
                            String ip = "";
                            for (int j = 0; j < valueLen; j++) {
                                ip += (short) (values[j] & 0x00ff) + ".";
                            }
                            if (ip.endsWith(".")) {
                                ip = ip.substring(0, ip.length() - 1);
                            }
                            param.setValue(ip);
                        }
                        // Reached also when the type matches no branch. In that case the object is
                        // added with whatever value it already held.
                        paramList.add(param);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return paramList;
    }

    /**
     * Encodes one entry as id, length, value, the same layout getParameters reads. Returns null
     * for an unknown id, or a number that does not parse. The type comes from the table; only the
     * value comes from the argument.
     */
    public byte[] getBytes(DeviceParam param) {
        // Only the id of the argument is used to find the table entry. The type is taken from the
        // table and the value from the argument.
        DeviceParam deviceParam = paramCache.get(param.getId());
        if (deviceParam != null) {
            List<Byte> byteList = new ArrayList<Byte>();
            // The ids in the table, 2000 to 2081, all fit in a short, so this parse succeeds for
            // every cached entry.
            byte[] idBytes = Utils.getBytes(Short.parseShort("" + deviceParam.getId()));
            byteList.add(idBytes[0]);
            byteList.add(idBytes[1]);

            String dicType = deviceParam.getDictType().trim();
            if (dicType.equalsIgnoreCase("INT8U") || dicType.equalsIgnoreCase("INT8S")) {
                int value;
                try {
                    // A value that does not parse as a number, or is null, gives null, not a 0.
                    value = Short.parseShort(param.getValue());
                } catch (Exception ignored) {
                    return null;
                }
                // The cast keeps the low eight bits, so "200" is stored as byte -56 (0xC8), which
                // getParameters reads back as 200 for INT8U.
                byte[] bytes = new byte[]{(byte) value};
                byteList.add((byte) bytes.length);
                for (byte b : bytes) {
                    byteList.add(b);
                }
            } else if (dicType.equalsIgnoreCase("INT16U") || dicType.equalsIgnoreCase("INT16S")) {
                int value;
                try {
                    // Parsed as an int, so INT16U values above 32767 fit.
                    value = Integer.parseInt(param.getValue());
                } catch (Exception ignored) {
                    return null;
                }
                // The short cast selects the two-byte overload of Utils.getBytes. For example,
                // 40000 becomes short -25536 with the same 16 bits, and the INT16U decoder's &
                // 0xffff turns it back into 40000.
                byte[] bytes = Utils.getBytes((short) value);
                byteList.add((byte) bytes.length);
                for (byte b : bytes) {
                    byteList.add(b);
                }
            } else if (dicType.equalsIgnoreCase("INT32U") || dicType.equalsIgnoreCase("INT32S")) {
                int value;
                try {
                    value = Integer.parseInt(param.getValue());
                } catch (Exception ignored) {
                    return null;
                }
                byte[] bytes = Utils.getBytes(value);
                byteList.add((byte) bytes.length);
                for (byte b : bytes) {
                    byteList.add(b);
                }
            } else if (dicType.equalsIgnoreCase("FLOAT")) {
                float value;
                try {
                    value = Float.parseFloat(param.getValue());
                } catch (Exception ignored) {
                    return null;
                }
                // Float.parseFloat accepts forms such as "1000" or "1e3". The float overload of
                // Utils.getBytes gives the bytes that Utils.getFloat reads when decoding.
                byte[] bytes = Utils.getBytes(value);
                byteList.add((byte) bytes.length);
                for (byte b : bytes) {
                    byteList.add(b);
                }
            } else if (dicType.equalsIgnoreCase("CHAR")) {
                // Only the first character is encoded. An empty or null value throws here rather
                // than returning null.
                char value = param.getValue().charAt(0);
                byte byt = Utils.getByte(value);
                byteList.add((byte) 52);
                byteList.add(byt);
            } else if (dicType.equalsIgnoreCase("STRING")) {
                try {
                    // Encoded as GB2312 to match the decoder. The length goes into one byte and
                    // the decoder reads it as 0 to 255, so a value of up to 255 encoded bytes
                    // survives the round trip.
                    byte[] bytes = param.getValue().getBytes("gb2312");
                    byteList.add((byte) bytes.length);
                    for (byte b : bytes) {
                        byteList.add(b);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else if (dicType.equalsIgnoreCase("HEXSTRING")) {
                String hexString = param.getValue();
                // Reversing here before the hex conversion mirrors the decode step for 2029, so a
                // value read from the device and written back keeps its byte order.
                if (deviceParam.getId() == 2029) {
                    hexString = Utils.reverseHexString(hexString);
                }

                // The String overload of Utils.getBytes converts the hex text to raw bytes. Their
                // count becomes the length byte.
                byte[] bytes = Utils.getBytes(hexString);
                byteList.add((byte) bytes.length);
                for (byte b : bytes) {
                    byteList.add(b);
                }
            }
            // Unboxes the list into the array that is returned. For a type with no branch here,
            // this holds just the two id bytes.
            byte[] vBytes = new byte[byteList.size()];
            for (int i = 0; i < byteList.size(); i++) {
                vBytes[i] = byteList.get(i);
            }
            return vBytes;
        }
        return null;
    }

    /**
     * Narrowing to short loses nothing, since every key is at most 2081. Order follows HashMap
     * iteration, as in getAllParamters.
     */
    public List<Short> getAllDictIds() {
        List<Short> results = new ArrayList<Short>();
        for (int i : paramCache.keySet()) {
            results.add((short) i);
        }
        return results;
    }
}
