/*
 * Deletes a page's whole folder on an AsyncTask background thread; only the first id passed to
 * execute is used.
 */
package net.syvodor.snap.persistence;

import android.os.AsyncTask;

class ErasePageTask extends AsyncTask<String, Void, Void> {
    final PageStoreStrategy strategy;

    ErasePageTask(PageStoreStrategy strategy) {
        this.strategy = strategy;
    }

    @Override
    protected Void doInBackground(String... pageIds) {
        strategy.erasePageFiles(pageIds[0]);
        return null;
    }
}
