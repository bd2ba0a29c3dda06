package com.appsee;

class Dimension {
    private int width;
    private int height;

    Dimension() {
    }

    Dimension(int width, int height) {
        setWidthHeight(width, height);
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    void setWidthHeight(int width, int height) {
        this.width = width;
        this.height = height;
    }

    void setHeight(int height) {
        this.height = height;
    }

    double getRatio() {
        return (double) width / height;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Dimension && ((Dimension) o).width == width && ((Dimension) o).height == height;
    }

    @Override
    public int hashCode() {
        return width * 31 + height;
    }
}
