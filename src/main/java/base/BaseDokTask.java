package base;

import com.opdok.drive.DokService;

/** A task bound to a service method: arity, the service, and the method's name and signature. */
public abstract class BaseDokTask {
	public final DokService service;

	public BaseDokTask(int arity, DokService service, String name, String signature) {
		this.service = service;
	}
}
