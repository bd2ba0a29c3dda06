/*
 * Dagger component that injects BarcodeCameraFragment from SDKUIComponent's provisions plus
 * NavigatorModule's Navigator.
 */
package io.gallero.sdk.ui.di.components;

import dagger.Component;

import io.gallero.sdk.ui.di.modules.NavigatorModule;
import io.gallero.sdk.ui.view.barcode.BarcodeCameraFragment;

@Component(dependencies = SDKUIComponent.class, modules = NavigatorModule.class)
public interface BarcodeCameraComponent {

    void inject(BarcodeCameraFragment fragment);
}
