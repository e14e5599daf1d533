/*
 * Carries one captured asset record as a mutable bean of thirty String fields, each with a public
 * getter and setter, and only the implicit no-argument constructor. Callers fill it field by field
 * through the setters and read it back through the getters. No method checks, converts or links
 * values, so coordinates, timestamps, ids and status codes stay as whatever text was stored.
 * Fields left unset read back as null.
 */
package com.melbenix.ksrtc_new.model;

public class AddDataModel {
    /**
     * Every field is a String that starts as null, including coordinates and date-times. Any
     * numeric or date parsing falls on the code that reads them, and an empty or malformed string
     * is stored as given.
     */
    private String asset_type,asset_subtype,asset_category,asset_name,remarks,image1,image2,
    image1_lat,image2_lat,image1_lng,image2_lng,image1_datetime,image2_datetime,user_id,
    dept_id,status,phone_id,captured_date,locality,asset_lat,asset_lng,asset_status,pincode,
    image3,image3_lat,image3_lng,image3_datetime,gps_lat,gps_lng,trans_id;

    /**
     * Each getter returns the stored reference itself, so a value reads back unchanged until its
     * setter is called again.
     */
    public String getTrans_id() {
        return trans_id;
    }

    public void setTrans_id(String trans_id) {
        this.trans_id = trans_id;
    }

    public String getDept_id() {
        return dept_id;
    }

    public void setDept_id(String dept_id) {
        this.dept_id = dept_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    /**
     * Because pincode is kept as a String, leading zeros survive. It is not checked for length or
     * digits.
     */
    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    /**
     * asset_status and status are separate fields, and setting one leaves the other as it was.
     */
    public String getAsset_status() {
        return asset_status;
    }

    public void setAsset_status(String asset_status) {
        this.asset_status = asset_status;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAsset_type() {
        return asset_type;
    }

    public void setAsset_type(String asset_type) {
        this.asset_type = asset_type;
    }

    public String getAsset_subtype() {
        return asset_subtype;
    }

    public void setAsset_subtype(String asset_subtype) {
        this.asset_subtype = asset_subtype;
    }

    public String getAsset_category() {
        return asset_category;
    }

    public void setAsset_category(String asset_category) {
        this.asset_category = asset_category;
    }

    public String getAsset_name() {
        return asset_name;
    }

    public void setAsset_name(String asset_name) {
        this.asset_name = asset_name;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    /**
     * Each of the three images has its own lat, lng and datetime fields, but nothing ties them
     * together. Setting image1 alone leaves image1_lat, image1_lng and image1_datetime null.
     */
    public String getImage1() {
        return image1;
    }

    public void setImage1(String image1) {
        this.image1 = image1;
    }

    public String getImage2() {
        return image2;
    }

    public void setImage2(String image2) {
        this.image2 = image2;
    }

    public String getImage1_lat() {
        return image1_lat;
    }

    public void setImage1_lat(String image1_lat) {
        this.image1_lat = image1_lat;
    }

    public String getImage1_lng() {
        return image1_lng;
    }

    public void setImage1_lng(String image1_lng) {
        this.image1_lng = image1_lng;
    }

    public String getImage2_lat() {
        return image2_lat;
    }

    public void setImage2_lat(String image2_lat) {
        this.image2_lat = image2_lat;
    }

    public String getImage2_lng() {
        return image2_lng;
    }

    public void setImage2_lng(String image2_lng) {
        this.image2_lng = image2_lng;
    }

    public String getImage1_datetime() {
        return image1_datetime;
    }

    public void setImage1_datetime(String image1_datetime) {
        this.image1_datetime = image1_datetime;
    }

    public String getImage2_datetime() {
        return image2_datetime;
    }

    public void setImage2_datetime(String image2_datetime) {
        this.image2_datetime = image2_datetime;
    }

    public String getImage3() {
        return image3;
    }

    public void setImage3(String image3) {
        this.image3 = image3;
    }

    public String getImage3_lat() {
        return image3_lat;
    }

    public void setImage3_lat(String image3_lat) {
        this.image3_lat = image3_lat;
    }

    public String getImage3_lng() {
        return image3_lng;
    }

    public void setImage3_lng(String image3_lng) {
        this.image3_lng = image3_lng;
    }

    public String getImage3_datetime() {
        return image3_datetime;
    }

    public void setImage3_datetime(String image3_datetime) {
        this.image3_datetime = image3_datetime;
    }

    /**
     * gps_lat and gps_lng are independent of asset_lat and asset_lng and of the per-image
     * coordinates. No setter copies one pair into another.
     */
    public String getGps_lat() {
        return gps_lat;
    }

    public void setGps_lat(String gps_lat) {
        this.gps_lat = gps_lat;
    }

    public String getGps_lng() {
        return gps_lng;
    }

    public void setGps_lng(String gps_lng) {
        this.gps_lng = gps_lng;
    }

    public String getAsset_lat() {
        return asset_lat;
    }

    public void setAsset_lat(String asset_lat) {
        this.asset_lat = asset_lat;
    }

    public String getAsset_lng() {
        return asset_lng;
    }

    public void setAsset_lng(String asset_lng) {
        this.asset_lng = asset_lng;
    }

    /**
     * captured_date is kept apart from the three image datetime fields and is not derived from
     * them.
     */
    public String getCaptured_date() {
        return captured_date;
    }

    public void setCaptured_date(String captured_date) {
        this.captured_date = captured_date;
    }

    /**
     * phone_id, like user_id and dept_id, is stored as plain text without any format check.
     */
    public String getPhone_id() {
        return phone_id;
    }

    public void setPhone_id(String phone_id) {
        this.phone_id = phone_id;
    }
}
