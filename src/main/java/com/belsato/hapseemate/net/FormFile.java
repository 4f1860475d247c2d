package com.belsato.hapseemate.net;

/**
 * A file to send in a multipart form: its path and the name of its form field.
 */
public class FormFile {

    final String path;
    final String field;

    public FormFile(String path, String field) {
        this.path = path;
        this.field = field;
    }
}
