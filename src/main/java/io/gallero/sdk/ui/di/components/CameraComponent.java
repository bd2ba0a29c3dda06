/*
 * Dagger component that injects CameraFragment from SDKUIComponent's provisions plus
 * NavigatorModule's Navigator.
 */
package io.gallero.sdk.ui.di.components;

import dagger.Component;

import io.gallero.sdk.ui.di.modules.NavigatorModule;
import io.gallero.sdk.ui.view.camera.CameraFragment;

@Component(dependencies = SDKUIComponent.class, modules = NavigatorModule.class)
public interface CameraComponent {

    void inject(CameraFragment fragment);
}
