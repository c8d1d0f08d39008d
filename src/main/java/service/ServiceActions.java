package service;

import android.content.Context;

import control.ServiceControl;

/** Sends an action (com.opdok.drive.SAIR, LIGAR_ALERTA, DESLIGAR_ALERTA) to DokService. */
public final class ServiceActions {

	private ServiceActions() {}

	public static void send(Context context, String action) {
		ServiceControl.start(context, action);
	}
}
