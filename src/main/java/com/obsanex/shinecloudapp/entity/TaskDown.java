/*
 * Holds one row of a file or download list: a directory flag, name, size, type and state, all as
 * Strings, plus a boolean selection flag. The String fields are package-private and are set
 * through the constructor or setters. isCheck is public, can be read directly or through isCheck()
 * and setCheck(), and starts false.
 */
package com.obsanex.shinecloudapp.entity;

import java.io.Serializable;

public class TaskDown implements Serializable {
    public boolean isCheck;

    String isDir;
    String fName;
    String fSize;
    String fType;
    String fState;

    public TaskDown() {
    }

    /**
     * Leaves isCheck at false, so selection must be set afterwards through setCheck.
     */
    public TaskDown(String isDir, String fName, String fSize, String fType, String fState) {
        this.isDir = isDir;
        this.fName = fName;
        this.fSize = fSize;
        this.fType = fType;
        this.fState = fState;
    }

    public String getIsDir() {
        return isDir;
    }

    public String getfName() {
        return fName;
    }

    public String getfSize() {
        return fSize;
    }

    public String getfState() {
        return fState;
    }

    public String getfType() {
        return fType;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public void setIsDir(String isDir) {
        this.isDir = isDir;
    }

    public void setfName(String fName) {
        this.fName = fName;
    }

    public void setfSize(String fSize) {
        this.fSize = fSize;
    }

    public void setfState(String fState) {
        this.fState = fState;
    }

    public void setfType(String fType) {
        this.fType = fType;
    }
}
