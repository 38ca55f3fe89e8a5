/*
 * Sustituto de com.mja.file.mjaFile, de las utilerias de archivos de la biblioteca
 * Descartes, que ningun repositorio sirve. Solo tiene lo que ItemsServicesConnector llama.
 */
package com.mja.file;

import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class mjaFile {

	/**
	 * El proxy que el sistema elige para el url, o ninguno
	 */
	public static Proxy getProxyFor(URL url) {
		try {
			List<Proxy> proxies = ProxySelector.getDefault().select(url.toURI());
			return (proxies.isEmpty() ? Proxy.NO_PROXY : proxies.get(0));
		} catch (URISyntaxException e) {
			return Proxy.NO_PROXY;
		}
	}

	/**
	 * El texto que contesta el url, o "" si no se puede leer
	 */
	public static String readURL(URL url) {
		try (InputStream in = url.openConnection(getProxyFor(url)).getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return "";
		}
	}
}
