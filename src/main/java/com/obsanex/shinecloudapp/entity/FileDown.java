/*
 * Serializable record of one file transfer: name, total and current size as text, server and local
 * paths, an int finished marker and a public selection flag.
 */
package com.obsanex.shinecloudapp.entity;

import java.io.Serializable;

public class FileDown implements Serializable{
    /**
     * Sizes are Strings, so any progress ratio needs size and allSize parsed first.
     */
    String fName;
    String allSize;
    String size;
    String serPath;
    String homePath;
    int finished;
    /**
     * Public and also wrapped by isCheck and setCheck, so both paths change the same value.
     */
    public boolean isCheck;

    public FileDown(String fName, String allSize, String size, String serPath, String homePath,int finished) {
        this.fName = fName;
        this.allSize = allSize;
        this.size = size;
        this.serPath = serPath;
        this.homePath = homePath;
        this.finished = finished;
    }
    public FileDown() {
        // The same value as the int default; the other fields stay null.
        finished=0;
    }

    public String getAllSize() {
        return allSize;
    }

    public int getFinished() {
        return finished;
    }

    public String getHomePath() {
        return homePath;
    }

    public String getSerPath() {
        return serPath;
    }

    public String getSize() {
        return size;
    }

    public String getfName() {
        return fName;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setAllSize(String allSize) {
        this.allSize = allSize;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public void setFinished(int finished) {
        this.finished = finished;
    }

    public void setHomePath(String homePath) {
        this.homePath = homePath;
    }

    public void setSerPath(String serPath) {
        this.serPath = serPath;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setfName(String fName) {
        this.fName = fName;
    }

    @Override
    public String toString() {
        // Labels serPath and homePath as serUrl and homeUrl, and leaves out finished and isCheck.
        return "FileDown{" +
                "fName='" + fName + '\'' +
                ", allSize=" + allSize +
                ", size=" + size +
                ", serUrl='" + serPath + '\'' +
                ", homeUrl='" + homePath + '\'' +
                '}';
    }
}
