/*
 * Assembles a multipart/form-data body in memory. The constructor picks a random 30-character
 * boundary. addText and addImage each append one part to the shared buffer bos, and commit appends
 * the closing boundary and returns the bytes. getBodyContentType gives the matching header value,
 * which must carry the same boundary as the body. Parts appear in call order, and commit belongs
 * last because it writes the terminator.
 */
package com.belsato.own.net.base;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * 通用异步请求（构建multipart请求体）
 */

public final class BodyBox {
    /**
     * 换行符
     */
    public static final String STR_CR_LF = "\r\n";
    /**
     * CR_LF
     */
    public static final byte[] CR_LF = STR_CR_LF.getBytes();

    /**
     * 编码
     */
    public static final String CHARSET_UTF8 = "UTF-8";
    public static final String CHARSET_ISO = "ISO-8859-1";
    public static final String CHARSET_GB = "GB2312";

    /**
     * Content-Transfer-Encoding
     */
    public static final byte[] TRANSFER_ENCODING_BINARY = "Content-Transfer-Encoding: binary\r\n".getBytes();
    /**
     * Content-Disposition头
     */
    public static final String HEADER_CONTENT_DISPOSITION = "Content-Disposition";
    /**
     * Content-Type头
     */
    public static final String HEADER_CONTENT_TYPE = "Content-Type";
    /**
     * 请求内容类型
     */
    public static final String TEXT_TYPE = "text/plain; charset=" + CHARSET_UTF8;
    public static final String PICTURE_TYPE = "image/*; charset=" + CHARSET_UTF8;
    /**
     * 缓冲区
     */
    public final ByteArrayOutputStream bos = new ByteArrayOutputStream();
    /**
     * 边界
     */
    public final String boundary;
    /**
     * boundaryLine opens every part; boundaryEnd has the extra trailing "--" that marks the end of
     * the whole body.
     */
    public final byte[] boundaryLine;
    public final byte[] boundaryEnd;
    /**
     * multipart边界组成字符
     */
    public static final char[] MULTIPART_CHARS = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    /**
     * 构造器
     */
    public BodyBox() {
        StringBuilder buf = new StringBuilder();
        Random rand = new Random();
        // Thirty picks from 64 characters; the boundary must not occur inside any part's content,
        // and random choice only makes that unlikely.
        for (int i = 0; i < 30; i++) {
            buf.append(MULTIPART_CHARS[rand.nextInt(MULTIPART_CHARS.length)]);
        }
        boundary = buf.toString();
        boundaryLine = ("--" + boundary + STR_CR_LF).getBytes();
        boundaryEnd = ("--" + boundary + "--" + STR_CR_LF).getBytes();
    }

    /**
     * Yields one header line such as "Content-Type: text/plain; charset=UTF-8\r\n", encoded with
     * the platform default charset by getBytes().
     */
    public byte[] onType(String type) {
        StringBuilder builder = new StringBuilder();
        builder.append(HEADER_CONTENT_TYPE).append(": ");
        builder.append(type);
        builder.append(STR_CR_LF);
        return builder.toString().getBytes();
    }

    public byte[] onDisposition(String param) {
        StringBuilder builder = new StringBuilder();
        builder.append(HEADER_CONTENT_DISPOSITION).append(": ");
        builder.append("form-data; name=\"").append(param).append("\"");
        builder.append(STR_CR_LF);
        return builder.toString().getBytes();
    }

    /**
     * Adds a filename attribute, for example: Content-Disposition: form-data; name="avatar";
     * filename="a.jpg".
     */
    public byte[] onDisposition(String param, String fileName) {
        StringBuilder builder = new StringBuilder();
        builder.append(HEADER_CONTENT_DISPOSITION).append(": ");
        builder.append("form-data; name=\"").append(param).append("\"");
        builder.append("; filename=\"").append(fileName).append("\"");
        builder.append(STR_CR_LF);
        return builder.toString().getBytes();
    }

    /**
     * 文本
     */
    public void addText(String param, String value) {
        try {
            bos.write(boundaryLine);
            bos.write(onDisposition(param));
            bos.write(onType(BodyBox.TEXT_TYPE));
            // The empty line ends the part's headers; value.getBytes() then uses the platform
            // default charset.
            bos.write(CR_LF);
            bos.write(value.getBytes());
            // This CRLF separates the content from the next boundary line or from the terminator.
            bos.write(CR_LF);
        } catch (IOException e) {
        }

    }

    /**
     * 图片
     *
     * @param param    参数
     * @param fileName 文件名称
     * @param content  文件内容
     */
    public void addImage(String param, String fileName, byte[] content) {
        try {
            bos.write(boundaryLine);
            bos.write(onDisposition(param, fileName));
            bos.write(onType(BodyBox.PICTURE_TYPE));
            // Image parts, unlike text parts, also declare binary transfer encoding, since content
            // is written as raw bytes.
            bos.write(TRANSFER_ENCODING_BINARY);
            bos.write(CR_LF);
            bos.write(content);
            bos.write(CR_LF);
        } catch (IOException e) {
        }

    }

    /**
     * 提交
     */
    public byte[] commit() {
        try {
            // The IOException is caught and ignored, and ByteArrayOutputStream does not fail on
            // these writes.
            bos.write(boundaryEnd);
        } catch (IOException e) {
        }
        // Calling commit again would append a second terminator to the same buffer.
        return bos.toByteArray();
    }

    /**
     * 内容类型（Content-Type）
     */
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }
}
