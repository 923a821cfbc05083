/*
 * Holds one detected face as a plain value: the constructor copies six arguments into private
 * fields and the getters only read them back, so a Faces never changes once built.
 */
package com.torretra.howold.model;

/**
 * One detected face: the estimated age, the gender ("Male" or "Female") and the face's box in
 * pixels of the original photo.
 */
public class Faces {
    private int age;
    private String gender;
    private int top, left, width, height;

    /**
     * Arguments run age, gender, top, left, width, height, so the top edge comes before the left
     * one.
     */
    public Faces(int age, String gender, int top, int left, int width, int height) {
        this.age = age;
        this.gender = gender;
        this.top = top;
        this.left = left;
        this.width = width;
        this.height = height;
    }

    public int getAge() {
        return age;
    }

    public String getGender() {
        return gender;
    }

    public int getTop() {
        return top;
    }

    public int getLeft() {
        return left;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
