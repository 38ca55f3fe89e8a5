/*
 * Talks to item servers over HTTP and keeps the list of known servers. Addresses come from a
 * property of url,name pairs joined by '|', read from a classpath items.properties and a per-user
 * file under the home directory; updateHostList merges both, asks each server for the servers it
 * knows and stores the result in a static cache that getServiceHosts and addNewHost fill on first
 * use. Each request method POSTs to a given service URL through the proxy from mjaFile.getProxyFor
 * and turns the XML reply into Metadato or Item objects; a download instead unpacks a zip into a
 * directory.
 */
package edu.brimemex.items.metadatos.utils;

import com.mja.file.mjaFile;

import edu.brimemex.items.beans.Item;
import edu.brimemex.items.beans.Metadato;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class ItemsServicesConnector {
	/**
	 * Maps server URL to display name; stays null until updateHostList runs or addNewHost builds
	 * an empty fallback.
	 */
	private static Hashtable<String, String> cacheHosts;
	/**
	 * Both property sets are loaded once on first access and are not reloaded afterwards.
	 */
	private static Properties cfgProperties;
	private static Properties cfgUsrProperties;
	/**
	 * Key read from both property files; its value has the form url,name|url,name.
	 */
	private static String propertieHost="Items.services.host";
	private static String pathCfgUsr=System.getProperty("user.home")+File.separatorChar+
							"servidor"+File.separatorChar+"items.properties";
	
	/**
	 * Looks the file up through the system class loader first, then through this class with an
	 * absolute resource path; when neither finds it, an empty Properties object is returned.
	 */
	public static Properties getCfgProperties() throws IOException {
		if(cfgProperties==null){
			cfgProperties = new Properties();
			URL url = ClassLoader.getSystemResource("resources/items/items.properties");
			if(url==null){
				url = ItemsServicesConnector.class.getResource("/resources/items/items.properties");
				
			}
			if(url!=null){
				cfgProperties.load(url.openStream());
			}
		}
		return cfgProperties;
	}
	/**
	 * A missing or unreadable user file yields empty properties, and a load error is only printed.
	 */
	public static Properties getCfgUsrProperties() {
		if(cfgUsrProperties==null){
			cfgUsrProperties = new Properties();
			File f = new File(pathCfgUsr);
			if(f.canRead()){
				try {
					cfgUsrProperties.load(new FileInputStream(f));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return cfgUsrProperties;
	}	
	/**
	 * If loading the host list fails, an empty cache is used so the new host can still be
	 * recorded.
	 */
	public static void addNewHost(String url,String name){
		try {
			if(cacheHosts==null){
				updateHostList();
			}
		} catch (Exception e) {
			if(cacheHosts==null){
				cacheHosts= new Hashtable<String, String>();
			}
		}
		
		// The old name must be read before put overwrites it, because it is needed to find the
		// stored url,name pair.
		boolean actualizando = cacheHosts.containsKey(url);
		String nombreAnterior = cacheHosts.get(url);
		cacheHosts.put(url, name);	
		Properties cfgUsrProperties2 = getCfgUsrProperties();
		String cadHosts = cfgUsrProperties2.getProperty(propertieHost);
		if(actualizando && cadHosts!=null && cadHosts.contains(url+","+nombreAnterior)){
			cadHosts=cadHosts.replace(url+","+nombreAnterior, url+","+name);
		}else{
			cadHosts=(cadHosts==null?"":cadHosts);
			String separador=(cadHosts.length()>0?"|":"");
			
			cadHosts+=separador+url+","+name;
		}
		cfgUsrProperties2.setProperty(propertieHost, cadHosts);
		try {
			// Creates the user configuration directory first so the store call can open the file.
			File padre = new File(pathCfgUsr).getParentFile();
			if(!padre.isDirectory()){
				padre.mkdirs();
			}
			cfgUsrProperties2.store(new FileOutputStream(pathCfgUsr), "Modificado por el sistema al agregar uno nuevo");
		} catch (IOException e) {
			System.out.println("No se pudo guardar el archivo de configuracion");
			e.printStackTrace();
		}
		
	}
	/**
	 * Builds a fresh host map and replaces the cache only at the end, so a failure partway leaves
	 * the previous cache in place. The base property is required and its absence is an
	 * IOException; user hosts are appended to it with '|'.
	 */
	public static Hashtable<String, String> updateHostList()
			throws IOException {
		Properties cfgProperties2 = getCfgProperties();
		if(cfgProperties2==null){
			return cacheHosts;
		}
		String cadHosts = cfgProperties2.getProperty(propertieHost);
		if (cadHosts == null) {
			throw new IOException("No se encuentra la propiedad '" + propertieHost + "'");
		}
		//Cargando los host del usuario
		String tmpUser = getCfgUsrProperties().getProperty(propertieHost);
		tmpUser = (tmpUser==null?"":tmpUser.trim());
		if(tmpUser.length()>0){
			cadHosts = cadHosts + "|" + tmpUser;
		}
		
		Hashtable<String, String> nuevoCache = getHashHostsFromString(cadHosts);
		Enumeration<String> hosts = nuevoCache.keys();
		while (hosts.hasMoreElements()) {
			String hostKey = hosts.nextElement();
			// Each known server is asked for its own server list with a servers/info query.
			URL urlServer = new URL(hostKey + "?servicio=servers&accion=info");
			String readURL = String.valueOf(mjaFile.readURL(urlServer));
			System.out.println();
			if (readURL.length() > 0) {
				Hashtable<String, String> tmpHosts = getHashHostsFromString(readURL);
				Enumeration<String> tmpHostKeys = tmpHosts.keys();
				while (tmpHostKeys.hasMoreElements()) {
					String tmpHost = tmpHostKeys.nextElement();
					String tmpName = tmpHosts.get(tmpHost);
					// Entries whose URL text contains an error tag in any letter case are skipped.
					if (tmpHost.toLowerCase().indexOf("<error>") >= 0) {
						continue;
					}
					// Hosts already known keep their existing name; only new URLs are added from a
					// server's list.
					if (!nuevoCache.containsKey(tmpHost)) {
						nuevoCache.put(tmpHost, tmpName);
					}
				}
			} else {
				// An empty reply marks the host by appending " (offline)" to its name; the host
				// itself stays in the list.
				nuevoCache.put(hostKey, nuevoCache.get(hostKey) + " (offline)");
			}
		}

		cacheHosts = nuevoCache;
		return cacheHosts;
	}

	/**
	 * Loads the host list only on first call; later calls return the cache until updateHostList or
	 * addNewHost change it.
	 */
	public static Hashtable<String, String> getServiceHosts() throws IOException {
		if(cacheHosts==null){
			updateHostList();
		}
		return cacheHosts;
		
	}

	/**
	 * Requests all metadata (id=*) from the service and parses the reply with
	 * Metadato.getMetadatosFromXMLString. Writing a body to the connection makes the JDK send the
	 * request as a POST.
	 */
	public static Metadato[] getMetadatosFromServices(URL u)
			throws IOException, SAXException {
		HttpURLConnection urlConexion = (HttpURLConnection) u.openConnection(
				mjaFile.getProxyFor(u));
		String strData = "accion=seleccionar&id=*&servicio=metadatos";

		urlConexion.setDoInput(true);
		urlConexion.setDoOutput(true);

		urlConexion.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");

		OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
				urlConexion.getOutputStream());
		outputStreamWriter.write(strData);
		outputStreamWriter.flush();
		InputStream respuesta = urlConexion.getInputStream();
		StringBuffer strBuffer = new StringBuffer();

		InputStreamReader inputStreamReader = new InputStreamReader(respuesta, "UTF-8");

		int v = -1;
		// The reply is decoded as UTF-8 and collected one character at a time before parsing.
		while ((v = inputStreamReader.read()) != -1) {
			strBuffer.append((char) v);
		}
		Metadato metaDatos[] = Metadato.getMetadatosFromXMLString(strBuffer
				.toString());
		outputStreamWriter.close();
		urlConexion.disconnect();
		return metaDatos;
	}

	/**
	 * Sends the search XML URL-encoded in a form POST and returns one Item per item element in the
	 * reply, in document order; an empty array means no matches. A configuration failure of the
	 * parser returns null; a reply that is not XML raises SAXException carrying the reply text.
	 */
	public static Item[] searchItemInServer(String cadenaXml, URL u)
			throws IOException, SAXException {
		HttpURLConnection urlConexion = (HttpURLConnection) u.openConnection(
				mjaFile.getProxyFor(u));
		String strData = "accion=buscar&servicio=items"+"&xml="
		+URLEncoder.encode(cadenaXml, "UTF-8");
		
		urlConexion.setDoInput(true);
		urlConexion.setDoOutput(true);

		urlConexion.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");

		OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
				urlConexion.getOutputStream());
		outputStreamWriter.write(strData);
		outputStreamWriter.flush();

		StringBuffer strBuffer = new StringBuffer();

		//analizando respuesta
		

		try {
			InputStream respuesta = urlConexion.getInputStream();
			DocumentBuilderFactory fabricaDocumentos = DocumentBuilderFactory.newInstance();
			// Sin entidades externas en la respuesta del servidor
			fabricaDocumentos.setFeature("http://xml.org/sax/features/external-general-entities", false);
			fabricaDocumentos.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			fabricaDocumentos.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder analizador = fabricaDocumentos.newDocumentBuilder();
			
			InputStreamReader inputStreamReader = new InputStreamReader(
					respuesta, "UTF-8");
			int v = -1;
			// The reply is buffered before parsing so the same text can be printed or placed in
			// the exception if parsing fails.
			while ((v = inputStreamReader.read()) != -1) {
				strBuffer.append((char) v);
			}
			
			
			// The decoded text is encoded back to UTF-8 bytes for the parser.
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
					strBuffer.toString().getBytes("UTF-8"));
			InputSource inputSource = new InputSource(byteArrayInputStream);
			Document doc = analizador.parse(inputSource);

			NodeList listaItems = doc.getElementsByTagName("item");
			Vector<Item> vectorItems = new Vector<Item>();
			for (int i = 0; i < listaItems.getLength(); i++) {
				Element elemento = (Element) listaItems.item(i);
				Item item = Item.getItemFromXmlNode(elemento, 1);
				vectorItems.add(item);
		
			}
			Item retornar[] = vectorItems.toArray(new Item[vectorItems.size()]);
			outputStreamWriter.close();
			urlConexion.disconnect();
			return retornar;
			
		} catch (ParserConfigurationException e) {
			System.out.println("EN la busqueda el servidor contesto:\n"+strBuffer);
			e.printStackTrace();
			outputStreamWriter.close();
			urlConexion.disconnect();
			return null;//TODO: luego revisar para que no regrese null 
		
		}catch (SAXParseException e) {
			String mensaje = "El servidor no respondio con un xml:\n"+strBuffer.toString();
			System.out.println(mensaje);
			urlConexion.disconnect();
			throw new SAXException(mensaje,e);
		}

	}
	/**
	 * Downloads an item by id into an existing, writable directory; otherwise it throws
	 * FileNotFoundException or SecurityException before any request is sent. Any failure after the
	 * request is sent, including a missing info.xml or index.html, is printed and returns null.
	 */
	public static Item downloadItem(URL u, String id,File directorioDestino) throws IOException{
//		Validando los parametros
		boolean circunstanciaValida= (directorioDestino!=null) && 
									 (directorioDestino.exists()) &&
									 (directorioDestino.isDirectory());
		if(!circunstanciaValida){
			throw new FileNotFoundException("No se encuentra el directorio:'"+directorioDestino+"'");
		}else if(!directorioDestino.canWrite()){
			throw new SecurityException("No se puede escribir en el directorio:'"+directorioDestino+"'");
		}
// A partir de aqui se supone que los parametros son validos
		
		
		HttpURLConnection urlConexion = (HttpURLConnection) u.openConnection( mjaFile.getProxyFor(u));
		String strData = "accion=download&servicio=items"+"&id="
		+URLEncoder.encode(id, "UTF-8");
		
		urlConexion.setDoInput(true);
		urlConexion.setDoOutput(true);

		urlConexion.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");

		OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
				urlConexion.getOutputStream());
		outputStreamWriter.write(strData);
		outputStreamWriter.flush();
		try {
			
		InputStream respuesta = urlConexion.getInputStream();
		
		String contentType = urlConexion.getContentType();
		
		Vector<String> vArchivosQueNoTermina = new Vector<String>();
		
		// Only an exact match treats the reply as a zip; a content type with parameters, or any
		// other type, goes to the branch that prints the reply and returns null.
		if("application/octet-stream".equals(contentType)){
			
			ZipInputStream zipIS = new ZipInputStream( respuesta);
			BufferedOutputStream dest = null;
			int BUFFER = 2048;
			String rutaDestino = directorioDestino.getCanonicalPath()+File.separator;
			ZipEntry entry=null;
            while((entry = zipIS.getNextEntry()) != null) {
            	String pathItem = directorioDestino.getAbsolutePath()+File.separatorChar+entry.getName();
            	// Se ignoran las entradas que salen del directorio destino
            	if(!(new File(pathItem).getCanonicalPath()+File.separator).startsWith(rutaDestino)){
            		continue;
            	}
            	// Parent directories are created before writing, since zip entries may arrive
            	// before the entries for their folders.
            	File dir = new File(pathItem).getParentFile();
            	if(!dir.isDirectory()){
            		dir.mkdirs();
            	}
            	
            	// An entry name ending in '/' is a directory entry and only creates the directory;
            	// anything else is written as a file.
            	if(pathItem.lastIndexOf("/")<pathItem.length()-1){
            		
            		// Every file entry whose name does not contain index.html is recorded,
            		// info.xml included; entries index.html, info.xml and img/a.png give the list
            		// info.xml, img/a.png.
            		if(entry.getName().indexOf("index.html")<0){
            			vArchivosQueNoTermina.add(entry.getName());
            		}
		            FileOutputStream output = new FileOutputStream(pathItem);
		            dest = new BufferedOutputStream(output, BUFFER);
		            byte data[] = new byte[BUFFER];
		            
		            int bytesLeidos = 0;
		            // Copies the entry in 2048-byte chunks until the zip stream reports the end of
		            // the current entry.
		            while((bytesLeidos = zipIS.read(data, 0,BUFFER)) != -1)
		               dest.write(data, 0, bytesLeidos);
		            
		            dest.flush();
		            dest.close();
            	}else{
            		File file = new File(pathItem);
            		if(!file.isDirectory())
            			file.getAbsoluteFile().mkdir();
            	}
            	
            }
                        
            // Both files are read from the root of the target directory, so the zip must hold them
            // at its top level.
            String pathInfo = directorioDestino.getAbsolutePath()+File.separatorChar+"info.xml";
            String pathIndex = directorioDestino.getAbsolutePath()+File.separatorChar+"index.html";
            Item item =	ItemsServicesConnector.getItemFromInfoXml(pathInfo);
            item.setHtmlCode(ItemsServicesConnector.getItemCodeFromPath(pathIndex));
            item.setFiles(vArchivosQueNoTermina.toArray(new String[vArchivosQueNoTermina.size()]));
            urlConexion.disconnect();
            return item;
            
		}else{
			
			StringBuffer strBuffer = new StringBuffer();
			InputStreamReader inputStreamReader2 = new InputStreamReader(respuesta);
			int v=-1;
			
			while( (v=inputStreamReader2.read())!=-1){
				strBuffer.append( (char) v);
			}
			System.out.println("El servidor respondio :\n"+strBuffer.toString()+"\n\n");
			urlConexion.disconnect();
			return null; 
		}
		
		} catch (Exception e) {
			e.printStackTrace();
			urlConexion.disconnect();
			return null ;
		}
		
		
	}
	/**
	 * Sends the item's XML, credentials and zip bytes as a multipart/form-data POST and returns
	 * the Item the server sends back. Error codes 0 and 1 become SecurityException, 2 to 5 become
	 * IOException, and any other code an UnknownError holding the reply.
	 */
	public static Item uploadItem(URL u,String login,String passwd,byte[] bytesZipFile, Item item) throws IOException,
			SecurityException {
		String conLienSalto = item.printtoXmlString();
		
		String salto="\r\n";
		String guiones="--";
		String frontera="******************";
		HttpURLConnection urlConexion = (HttpURLConnection) u.openConnection(mjaFile.getProxyFor(u));
		
		urlConexion.setRequestMethod("POST");
		urlConexion.setUseCaches(false);
		
		urlConexion.setDoInput(true);
		urlConexion.setDoOutput(true);
		urlConexion.setRequestProperty("Content-Type",
				"multipart/form-data;boundary=" + frontera);
		
		DataOutputStream out =new DataOutputStream( urlConexion.getOutputStream());
		
		System.out.println("El xml a enviar \n"+conLienSalto);
		
		// Parts are written in Hashtable enumeration order, not in the order they are put here;
		// login, password, action and service are URL-encoded, while the XML is sent as raw UTF-8.
		Hashtable<String, Object> htParametros = new Hashtable<String, Object>();
		htParametros.put("accion",URLEncoder.encode("actualizar", "UTF-8"));
		htParametros.put("servicio", URLEncoder.encode("items", "UTF-8"));
		htParametros.put("xml", conLienSalto);
		htParametros.put("login", URLEncoder.encode(login, "UTF-8"));
		htParametros.put("pswd", URLEncoder.encode(passwd, "UTF-8"));
		htParametros.put("itemZipFile", bytesZipFile);

		Enumeration<String> llaves = htParametros.keys();
		while (llaves.hasMoreElements()) {
			String key = llaves.nextElement();
			Object value = htParametros.get(key);
			// Only the byte array becomes a file part, sent with the filename
			// itemZipFile_GEN_BY_ARQ_SRV.zip.
			boolean esArchivo = (value instanceof byte[]);
			
			// Each part is a boundary line, a Content-Disposition header, a blank line, the
			// content and a line break; writeBytes keeps only the low byte of each char, so these
			// header strings need to be ASCII.
			out.writeBytes(guiones + frontera + salto);
			// Envia la cabecera de la parte
			String contentDisposition = "Content-Disposition: form-data; name=\""
					+ key + "\"";
			if (esArchivo) {
				String nombreArchivoInput = key;
				nombreArchivoInput += "_GEN_BY_ARQ_SRV";
				contentDisposition += "; filename=\""
						+ nombreArchivoInput + ".zip\"";
			}
			out.writeBytes(contentDisposition + salto);
			out.writeBytes(salto);
			/* Contenido */
			if (esArchivo) {
				byte[] byteArray = (byte[]) value;
				out.write(byteArray);
			} else {
				out.write(value.toString().getBytes("UTF-8"));
			}
			out.writeBytes(salto);
		}

		
		// The closing boundary, with two dashes after it, ends the multipart body.
		out.writeBytes(guiones + frontera + guiones + salto);
		out.flush();
		out.close();
		
		InputStream respuesta = urlConexion.getInputStream();
		
		int v = -1;
		StringBuffer strBuffer = new StringBuffer();
		// Each byte becomes one char from 0 to 255, so encoding back to ISO-8859-1 below restores
		// the exact bytes and lets the parser read the XML's own declared encoding.
		while ((v = respuesta.read()) != -1) {
			strBuffer.append((char) v);
		}
		respuesta.close();
		try {	
			
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
					strBuffer.toString().getBytes("ISO-8859-1"));
			InputSource inputSource = new InputSource(byteArrayInputStream);
			DocumentBuilderFactory fabricaDocumentos = DocumentBuilderFactory.newInstance();
			// Sin entidades externas en la respuesta del servidor
			fabricaDocumentos.setFeature("http://xml.org/sax/features/external-general-entities", false);
			fabricaDocumentos.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			fabricaDocumentos.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc = fabricaDocumentos.newDocumentBuilder().parse(inputSource);
			NodeList errores = doc.getElementsByTagName("error");
			// Only the first error element decides which exception is thrown.
			if(errores.getLength()>0){
				Element error =(Element) errores.item(0);
				String codigo = error.getAttribute("code");
				if("0".equals(codigo)){
					throw new SecurityException("Usuario y/o contrase\u00f1a no valido");
				}else if("1".equals(codigo)){
					throw new SecurityException("No tienes permiso de modificar este Item");
				}else if("2".equals(codigo)){
					throw new IOException("No se encontro el index.html en el zip");
				}else if("3".equals(codigo)){
					throw new IOException("No se encontro el tag <applet>");
				}else if("4".equals(codigo)){
					throw new IOException("No se encuentran los metadatos");
				}else if("5".equals(codigo)){
					throw new IOException("No se reconocen algunos de los metadatos en este servidor");
				}else{
					throw new UnknownError("Ocurrio un error Codigo:"+codigo+"\nTexto\n"+error.getTextContent()+
							"*********************************************\n"+strBuffer+
							"\n*****************************************************");
				}
			}else{
				// Only the first item element is used; a reply with neither error nor item is an
				// IOException.
				NodeList listaItems = doc.getElementsByTagName("item");
				if(listaItems.getLength()>0){
					Element elemento = (Element) listaItems.item(0);
					Item resultado = Item.getItemFromXmlNode(elemento, 1);
					urlConexion.disconnect();
					return resultado;
				}else{
					throw new IOException("El servidor no regreso ningun item. Respuesta:\n"+
							strBuffer.toString());
				}
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			urlConexion.disconnect();
			return null; //TODO: revisar esto 
		}catch (SAXException e) {
			e.printStackTrace();
			urlConexion.disconnect();
			throw new IOException("El servidor no contesto con un xml:\n"+strBuffer.toString());
		}
		
		
	}
	/**
	 * Reads the file as UTF-8 and returns the first item parsed from it; a parse error becomes an
	 * IOException.
	 */
	private static Item getItemFromInfoXml(String path) throws IOException,
			FileNotFoundException {
		FileInputStream f = new FileInputStream(path);
		try {
			StringBuffer strBuffer = new StringBuffer();
			InputStreamReader inputStreamReader = new InputStreamReader(f, "UTF-8");
			int v = -1;
			while ((v = inputStreamReader.read()) != -1) {
				strBuffer.append((char) v);
			}
			Item[] listaItems= Item.getItemFromXmlStr(strBuffer.toString(),1);
			return listaItems[0];
			
		} catch (SAXException e) {
			e.printStackTrace();
			throw new IOException("No se encontro ningun item");
		}
	
	}
	/**
	 * Returns the whole file as text, decoded with the platform default charset rather than UTF-8.
	 */
	private static String getItemCodeFromPath(String path) throws IOException,FileNotFoundException {
		FileInputStream f = new FileInputStream(path);
		
		StringBuffer strBuffer = new StringBuffer();
		InputStreamReader inputStreamReader = new InputStreamReader(f);
		int v = -1;
		while ((v = inputStreamReader.read()) != -1) {
			strBuffer.append((char) v);
		}
		return strBuffer.toString();
	}
	private static Hashtable<String, String> getHashHostsFromString(String cadHosts){
		String[] split = cadHosts.split("\\|");
		Hashtable<String, String> r = new Hashtable<String, String>();
		for (int i = 0; i < split.length; i++) {
			split[i] = split[i].trim();
			if (split[i].length() < 1)
				continue;
			String urlNombre[] = split[i].split(",");
			r.put(urlNombre[0].trim(), (urlNombre.length > 1 ? urlNombre[1].trim() : "Unnamed " + i));
		}
		return r;
	}
	
}
