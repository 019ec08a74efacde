/*
 * Holds a single image string that Gson fills by reflection.
 */
package net.lantavia.tarahoum.models;

/**
 * One entry of a project's images, built by Gson.
 */
public class Image {
    private String image;
}
