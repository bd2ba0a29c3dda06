package io.gallero.sdk.ui.view.edit;

/**
 * Sets the fragment's @Inject fields; the components call these for each fragment they inject.
 */
public final class EditPolygonFragment_MembersInjector {

  public static void injectEditPolygonPresenter(EditPolygonFragment instance, EditPolygonPresenter editPolygonPresenter) {
    instance.editPolygonPresenter = editPolygonPresenter;
  }
}
