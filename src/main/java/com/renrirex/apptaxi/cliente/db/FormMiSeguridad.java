/*
 * Holds five String values, each with a getter and setter that only read and assign, with no
 * checks or conversion. The fields have package access, so other classes in this package can read
 * or change them without the accessors. Unlike several other holders here, the class is not
 * Serializable.
 */
package com.renrirex.apptaxi.cliente.db;

public class FormMiSeguridad {

    String alertName;
    String alertEmail;
    String alertCelPhone;
    String stateCelPhone;
    String stateAlert;

    public String getAlertName() {
        return alertName;
    }

    public void setAlertName(String alertName) {
        this.alertName = alertName;
    }

    public String getAlertEmail() {
        return alertEmail;
    }

    public void setAlertEmail(String alertEmail) {
        this.alertEmail = alertEmail;
    }

    public String getAlertCelPhone() {
        return alertCelPhone;
    }

    public void setAlertCelPhone(String alertCelPhone) {
        this.alertCelPhone = alertCelPhone;
    }

    public String getStateCelPhone() {
        return stateCelPhone;
    }

    public void setStateCelPhone(String stateCelPhone) {
        this.stateCelPhone = stateCelPhone;
    }

    public String getStateAlert() {
        return stateAlert;
    }

    public void setStateAlert(String stateAlert) {
        this.stateAlert = stateAlert;
    }
}
