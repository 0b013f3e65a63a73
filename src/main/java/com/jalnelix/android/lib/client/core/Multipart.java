package com.jalnelix.android.lib.client.core;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The parts of a multipart body with its type and boundary (form-data unless set).
 */
public final class Multipart {
    public static final String MIXED = "multipart/mixed";
    public static final String FORM = "multipart/form-data";

    private final List<Part> parts = new ArrayList<>();
    private String type = FORM;
    private String boundary;

    private Multipart(String boundary) {
        this.boundary = boundary;
    }

    public static Multipart newMultipart() {
        return new Multipart(UUID.randomUUID().toString());
    }

    public static Multipart newMultipart(String boundary) {
        return new Multipart(boundary);
    }

    public Multipart setType(String type) {
        if (type == null || !type.startsWith("multipart/")) {
            throw new IllegalArgumentException("multipart != " + type);
        }
        this.type = type;
        return this;
    }

    public Multipart addPart(Part part) {
        if (part == null) {
            throw new NullPointerException("part == null");
        }
        parts.add(part);
        return this;
    }

    public String getType() {
        return type;
    }

    public String getBoundary() {
        return boundary;
    }

    public List<Part> getParts() {
        return parts;
    }
}
