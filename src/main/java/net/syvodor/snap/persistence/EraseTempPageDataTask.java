/*
 * Deletes only a page's original image on an AsyncTask background thread; only the first id passed
 * to execute is used.
 */
package net.syvodor.snap.persistence;

import android.os.AsyncTask;

class EraseTempPageDataTask extends AsyncTask<String, Void, Void> {
    final PageStoreStrategy strategy;

    EraseTempPageDataTask(PageStoreStrategy strategy) {
        this.strategy = strategy;
    }

    @Override
    protected Void doInBackground(String... pageIds) {
        strategy.eraseOriginalImage(pageIds[0]);
        return null;
    }
}
