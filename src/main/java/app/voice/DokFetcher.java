/*
 * Adapter whose requisicaoRaw takes a path as an Object, casts it to String and issues a GET with
 * no body through the DokService held in service.
 */
package app.voice;

import com.opdok.drive.DokService;

import base.BaseTask;
import functions.DokListener;
import functions.FileListener;

public final class DokFetcher extends BaseTask implements FileListener, DokListener {
    public final Object service;

    public DokFetcher(Object obj) {
        super();
        this.service = obj;
    }

    public Object requisicaoRaw(Object fileName) {
        String str = (String) fileName;
        return ((DokService) this.service).requisicaoRaw("GET", str, null);
    }
}
