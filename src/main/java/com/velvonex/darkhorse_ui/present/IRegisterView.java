/*
 * The register screen contract: the input contract plus hiding the clear icon.
 */
package com.velvonex.darkhorse_ui.present;

public interface IRegisterView extends IInputView {

    void hideIvClear();
}
