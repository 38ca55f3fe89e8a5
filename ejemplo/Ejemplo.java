/*
 * Ejemplo de un programa que usa la biblioteca:
 *   java -cp target/classes Ejemplo                            los servidores conocidos
 *   java -cp target/classes Ejemplo url                        el panel de busqueda del servidor
 *   java -cp target/classes Ejemplo url subir archivo.zip      llena los metadatos y sube el zip
 */
import edu.brimemex.items.beans.Item;
import edu.brimemex.items.metadatos.services.gui.BusquedaMetadatosGUI;
import edu.brimemex.items.metadatos.services.gui.MetadatosDialog;
import edu.brimemex.items.metadatos.utils.ItemsServicesConnector;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Hashtable;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class Ejemplo {

	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			Hashtable<String, String> hosts = ItemsServicesConnector.getServiceHosts();
			for (String url : hosts.keySet()) {
				System.out.println(url + "\t" + hosts.get(url));
			}
		} else if (args.length == 1) {
			JFrame ventana = new JFrame("Busqueda en " + args[0]);
			ventana.add(new BusquedaMetadatosGUI(new URL(args[0])));
			ventana.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			ventana.setSize(900, 600);
			ventana.setVisible(true);
		} else {
			subir(new URL(args[0]), new File(args[2]));
			System.exit(0);
		}
	}

	// pide los metadatos hasta que esten completos y sube el zip
	private static void subir(URL url, File zip) throws Exception {
		MetadatosDialog dialogo = new MetadatosDialog(url);
		while (JOptionPane.showConfirmDialog(null, dialogo, "Subir " + zip.getName(),
				JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
			String[] faltan = dialogo.verificarInputs();
			if (faltan != null) {
				JOptionPane.showMessageDialog(null, "Faltan: " + String.join(", ", faltan));
				continue;
			}
			Item item = Item.getItemFromXmlStr("<item>" + dialogo.getUsrData() + "</item>", 1)[0];
			String[] usuario = dialogo.getLoginPassword();
			try {
				Item guardado = ItemsServicesConnector.uploadItem(url, usuario[0], usuario[1],
						Files.readAllBytes(zip.toPath()), item);
				System.out.println("Item guardado con id " + guardado.getId());
			} catch (IOException | SecurityException e) {
				JOptionPane.showMessageDialog(null, e.getMessage(), "El servidor no acepto el item",
						JOptionPane.ERROR_MESSAGE);
			}
			return;
		}
	}
}
