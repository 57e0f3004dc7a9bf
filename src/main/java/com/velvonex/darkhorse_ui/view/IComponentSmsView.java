/*
 * The contract for a phone number and verify-code input row. Setters return the component, so
 * calls can be chained.
 */
package com.velvonex.darkhorse_ui.view;

public abstract class IComponentSmsView extends IComponentView {

    public abstract IComponentSmsView setPhoneHintText(String hint);

    /**
     * @param smsType "loginOrRegister" | "forgetPassword" | "bindTel"
     */
    public abstract IComponentSmsView setSmsType(String smsType);

    public abstract String getPhone();

    public abstract IComponentSmsView setPhone(String phone);

    public abstract String getSms();

    public abstract IComponentSmsView setSms(String sms);
}
