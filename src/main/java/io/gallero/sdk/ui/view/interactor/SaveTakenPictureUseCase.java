package io.gallero.sdk.ui.view.interactor;

import io.gallero.sdk.persistence.DraftPagesRepository;

import javax.inject.Inject;

/**
 * Keeps a taken picture as a draft page.
 */
public class SaveTakenPictureUseCase {

    final DraftPagesRepository draftPagesRepository;

    @Inject
    public SaveTakenPictureUseCase(DraftPagesRepository draftPagesRepository) {
        this.draftPagesRepository = draftPagesRepository;
    }
}
