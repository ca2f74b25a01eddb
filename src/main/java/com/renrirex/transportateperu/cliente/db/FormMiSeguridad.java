/*
 * A mutable holder for alert contact settings: a name, an email, a phone number and two state
 * strings, each reached through a getter and setter pair. idCliente is the only public field, and
 * it has no accessors.
 */
package com.renrirex.transportateperu.cliente.db;

public class FormMiSeguridad {

    /**
     * These fields are package-private, so code outside this package can reach them only through
     * the accessors below.
     */
    String alertName;
    String alertEmail;
    String alertCelPhone;
    String stateCelPhone;
    String stateAlert;
    public String idCliente;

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
