package com.ixvatia.tools;

import com.alibaba.fastjson.JSON;
import com.ixvatia.obj.FileInfo;

import org.jboss.netty.util.CharsetUtil;

/**
 * The file request that a receiver sends on the file channel: a FileInfo as UTF-8 JSON.
 */
public class MsgTools {
    public static byte[] write(FileInfo fileInfo) {
        return JSON.toJSONString(fileInfo).getBytes(CharsetUtil.UTF_8);
    }

    public static FileInfo readFileObj(byte[] data) {
        return JSON.parseObject(new String(data, CharsetUtil.UTF_8), FileInfo.class);
    }
}
