package ru.elnobex.elnobex.utils;

/**
 * Type of ShowImage's imageLoader field; nothing uses it yet.
 */
public class ImageLoader {
}
