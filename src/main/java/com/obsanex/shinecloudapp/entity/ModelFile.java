/*
 * Holds one model file entry with an id, name, username, background image path, model count, a
 * category int and a selection flag; its accessors only store and return values. Unlike most
 * entities in this package, it does not implement Serializable, so Java serialization can't write
 * it as it stands.
 */
package com.obsanex.shinecloudapp.entity;

/**
 * 模型文件类
 */
public class ModelFile {

    String fileId;
    String fileName;
    String username;
    String bgImgPath;
    int modelNum;
    int category;
    /**
     * Read by isCheck and written by setCheck, so bean tools see this as a property named check.
     */
    boolean isCheck;

    public ModelFile() {

    }

    /**
     * The argument order puts modelNum before bgImgPath, unlike the field order. category stays 0
     * and isCheck stays false until they are set.
     */
    public ModelFile(String fileId, String fileName, String username, int modelNum, String bgImgPath) {
        this.fileId = fileId;
        this.fileName = fileName;
        this.username = username;
        this.modelNum = modelNum;
        this.bgImgPath = bgImgPath;
    }

    public String getBgImgPath() {
        return bgImgPath;
    }

    public int getCategory() {
        return category;
    }

    public String getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public int getModelNum() {
        return modelNum;
    }

    public String getUsername() {
        return username;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setBgImgPath(String bgImgPath) {
        this.bgImgPath = bgImgPath;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setModelNum(int modelNum) {
        this.modelNum = modelNum;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
