/*
 * Builds a form with user and password fields and one labelled input per metadatum that
 * ItemsServicesConnector returns for the service URL, and turns the input back into XML. The
 * constructor fills inputsMeta, keyed by each metadatum's label. verificarInputs, getUsrData and
 * setUsrData all read that map. The inner MetadataInput pairs each metadatum with its label and
 * input, and records whether the user has changed it. getUsrData and setUsrData emit only the
 * entries whose flag is set.
 */
package edu.brimemex.items.metadatos.services.gui;

import edu.brimemex.items.beans.Metadato;
import edu.brimemex.items.metadatos.utils.ItemsServicesConnector;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class MetadatosDialog extends JPanel {
	private static final long serialVersionUID = 1L;
	// asocia los inputs de la interfaz con los metadatos
	private HashMap<String,MetadataInput> inputsMeta ;
	public JTextField login = new JTextField(10);
	public JPasswordField pswd = new JPasswordField(10);
	
	/**
	 * Any IOException or SAXException from fetching the metadata leaves the constructor, so no
	 * panel exists without its metadata.
	 */
	public MetadatosDialog(URL hostService) throws IOException, SAXException{
		inputsMeta = new HashMap<>();
		Metadato[] metadatos =  ItemsServicesConnector.getMetadatosFromServices(hostService);
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		JScrollPane container = new JScrollPane(new JPanel());
		JPanel panelMetadatos = (JPanel) container.getViewport().getView();
		panelMetadatos.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		// se agrega una borde con título
		TitledBorder titulo = new TitledBorder(null, "Metadatos", TitledBorder.CENTER,TitledBorder.DEFAULT_POSITION);
		container.setBorder(titulo);
		JPanel panelUsr = new JPanel();
		panelUsr.setLayout(new GridBagLayout());
		agregaCamposUsr(panelUsr);
		// Each metadatum gets row i: its label in column 0, which keeps its width, and its input
		// in column 1, which takes the spare width. If two metadata share a label, both rows are
		// shown, but the map keeps only the later one.
		for (int i = 0; i < metadatos.length; i++) {
			 Metadato metadato = metadatos[i];
			 MetadataInput metaInput = new MetadataInput(metadato);
			 JLabel lbl = metaInput.label;
			 JComponent input = metaInput.input;
			 inputsMeta.put(metadato.getLabel(), metaInput);
			 
			// The same constraints object is reused for every cell, so each field is set again
			// before each add.
			gbc.gridy = i;
			gbc.gridx = 0;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets(5,0,0,5);
			gbc.weightx = 0.0D;
			panelMetadatos.add(lbl, gbc);

			gbc.gridx=1;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.weightx = 1.0D;
			gbc.insets = new Insets(5,0,0,0);
			panelMetadatos.add(input, gbc);
			
			    
		}	
		// y los agregamos a este panel
		add(panelUsr);
		add(container);
	}

	
	/**
	 * Puts the user name on row 0 and the password on row 1. The 20-pixel bottom inset on row 1
	 * leaves a gap above the metadata box.
	 */
	private void agregaCamposUsr(Container panelUsr) {
		GridBagConstraints loginGridBag = new GridBagConstraints();
		// se agregan el label y el login
		JLabel loginLbl = new JLabel("Usuario :");
		loginGridBag.gridy=0;
		loginGridBag.gridx = 0;
		loginGridBag.fill = GridBagConstraints.NONE;
		loginGridBag.anchor = GridBagConstraints.WEST;
		loginGridBag.weightx = 0.0D;
		loginGridBag.insets = new Insets(5,0,0,5);
		panelUsr.add(loginLbl, loginGridBag);
		loginGridBag.gridy=0;
		loginGridBag.gridx = 1;
		loginGridBag.fill = GridBagConstraints.HORIZONTAL;
		loginGridBag.anchor = GridBagConstraints.WEST;
		loginGridBag.weightx = 300.0D;
		loginGridBag.insets = new Insets(5,0,0,0);
		panelUsr.add(login, loginGridBag);
		
		// el password
	 	loginLbl = new JLabel("Contraseña :");
		loginGridBag.gridy=1;
		loginGridBag.gridx = 0;
		loginGridBag.fill = GridBagConstraints.NONE;
		loginGridBag.anchor = GridBagConstraints.WEST;
		loginGridBag.weightx = 0.0D;
		loginGridBag.insets = new Insets(5,0,20,5);
		panelUsr.add(loginLbl, loginGridBag);
		loginGridBag.gridy=1;
		loginGridBag.gridx = 1;
		loginGridBag.fill = GridBagConstraints.HORIZONTAL;
		loginGridBag.anchor = GridBagConstraints.WEST;
		loginGridBag.weightx = 300.0D;
		loginGridBag.insets = new Insets(5,0,20,0);
		panelUsr.add(pswd, loginGridBag);
		
	}
	
	/**
	 * Returns null when nothing is missing. Otherwise it returns the names of the empty fields,
	 * checked after trimming. For example, an empty password and an empty required "titulo" give
	 * {"Contraseña", "Titulo :"}. Metadata follow the HashMap's iteration order, not the order of
	 * the rows.
	 */
	public String[] verificarInputs(){
		Vector<String> errores = new Vector<>();
		
		String pass = new String(pswd.getPassword());
		String usr = login.getText();
		pass = pass.trim();
		usr = usr.trim();
		if (pass.length() <=0 ){
			errores.add("Contraseña");
		}
		if (usr.length() <=0 ){
			errores.add("Usuario");
		}
		Iterator<String> it  = inputsMeta.keySet().iterator();
		while (it.hasNext()) {
			String llave = it.next();
			MetadataInput input =  inputsMeta.get(llave);
			if (input.metaData.getRequiered() && input.getUsrValue().trim().length()<=0){
				errores.add(input.label.getText());
			}
		}
		if (errores.size()<=0){
			return null;
		}
		return errores.toArray(new String[errores.size()]);
	}

	
	/**
	 * Writes one element for each input the user changed, with the value escaped for a
	 * single-quoted attribute. For example, "a&b" typed into "autor" gives <metadato name='autor'
	 * value='a&amp;b' />. Untouched inputs are left out, so an empty result is just the two
	 * enclosing tags.
	 */
	public String getUsrData(){
		String format = "<metadato name='{@name@}' value='{@value@}' />";
		String res =  "<metadatos>\n" ;
		Iterator<String> it = inputsMeta.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			MetadataInput metadataInput = inputsMeta.get(key);
			if (metadataInput.modificado){
				String str  = format.replace("{@name@}", key);
				str = str.replace("{@value@}", escapeXml(metadataInput.getUsrValue()));
				res+=("\t"+str+"\n");
			}
		}
		res+="</metadatos>";
		return res;
	}

	/**
	 * Loads values from XML into the inputs, then returns the changed ones as <meta> elements
	 * inside <Metadatos>. It uses different tag names from getUsrData.
	 */
	public String setUsrData(String metadatosXML) throws SAXException, IOException{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder ;
		try {
			// no se permiten DOCTYPE ni entidades externas
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			builder = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
			throw new RuntimeException(e1.getMessage());
		}
		StringReader stringReader = new StringReader(metadatosXML);
		Document doc = builder.parse(new InputSource(stringReader));
		NodeList metadatos = doc.getElementsByTagName("metadato");
		for (int i = 0; i < metadatos.getLength(); i++) {
			Element elem = (Element) metadatos.item(i);
			String nameMeta = elem.getAttribute("name");
			String value = elem.getAttribute("value");
			// se obtiene el metadato
			MetadataInput metadataInput = inputsMeta.get(nameMeta);
			// An unknown name stops the loop with an exception, but values already applied from
			// earlier elements stay in the inputs.
			if (metadataInput==null){
				System.out.println("Se trato de leer la cadena \n"+metadatosXML);
				throw new IllegalArgumentException("No se reconoce el metadato '"+nameMeta+"'");
			}
			// An empty value is only reported. It is still applied to the input.
			if (value.equals("")){
				System.out.println("Hay un metadato con valor vacio\n"+metadatosXML);
			}
			// setUsrValue clears the change flag first, but the input's listener can set it again
			// when the new value fires an event. The changed-only output below therefore depends
			// on those events.
			metadataInput.setUsrValue(value);
		}
		
		
		String format = "<meta name='{@name@}' value='{@value@}' />";
		String res =  "<Metadatos>\n" ;
		Iterator<String> it = inputsMeta.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			MetadataInput metadataInput = inputsMeta.get(key);
			if (metadataInput.modificado){
				String str  = format.replace("{@name@}", key);
				str = str.replace("{@value@}", escapeXml(metadataInput.getUsrValue()));
				res+=("\t"+str+"\n");
			}
		}
		res+="</Metadatos>";
		return res;
	}

	// escapa los caracteres especiales para usar el texto dentro de un atributo XML
	private static String escapeXml(String s) {
		// The ampersand is replaced first so the entities added afterwards are not escaped a
		// second time. For example, "<a>" becomes "&lt;a&gt;".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("'", "&apos;").replace("\"", "&quot;");
	}
	
	
	/**
	 * Se obtiene el login y password introducido por el usuario
	 * @return Arreglo donde la posición 0 contiene el login y la 1 la contraseña
	 */
	public String[] getLoginPassword(){
		// Unlike verificarInputs, this returns the values untrimmed.
		String pass = new String(pswd.getPassword());
		return new String[]{login.getText(), pass};
	}
	public void setLoginPassword(String usr, String pass){
		// A null argument leaves that field as it is.
		if (pass != null ) pswd.setText(pass);
		if (usr != null) login.setText(usr);
	}
	
	
	/**
	 * Facilita el acceso de los inputs
	 * Se utiliza para hacer la relación entre etiqueta e input
	 */
	public class MetadataInput {
		
		Metadato metaData ;
		JLabel label ;
		JComponent input; // JTextField or JComboxBox
		boolean modificado ;
		
		public MetadataInput(Metadato meta){
			if (meta == null){
				// no debe suceder
				throw new IllegalArgumentException("El metadato no puede ser null");
			}
			metaData = meta ;
			// se crea una etiqueta que inicia con mayuscula
			char[] cs = metaData.getLabel().toCharArray();
			cs[0] = Character.toUpperCase(cs[0]);
			String etiqueta = new String(cs)+" :"; 
			// si el valor por default es mayor a uno se crea un JComboxBOX en caso contrario un textfield
			
			if (metaData.getDefaultVal().length > 1){
				String[] opciones = metaData.getDefaultVal();
				String[] choices = new String[opciones.length+1];
				// The defaults are shifted one place so that index 0 can hold "". For example,
				// {"si","no"} becomes {"","si","no"}. This makes the combo start empty, so
				// verificarInputs treats an untouched required combo as missing.
				System.arraycopy(opciones, 0, choices, 1, opciones.length);
				// la primera opción es una cadena vacia
				choices[0] = "";				
				// The combo is not editable. Because of this, setSelectedItem keeps the current
				// selection when given a value that is not in the list, and setUsrValue relies on
				// that to detect values it does not allow.
				JComboBox choice = new JComboBox(choices);
				input = choice;
				choice.addActionListener(new ActionListener() {
				
					public void actionPerformed(ActionEvent e) {
						modificado = true ;
					}
				});
			}else{
				JTextField txt = new JTextField();
				input = txt;
				// se agrega un listener
				txt.getDocument().addDocumentListener(new DocumentListener() {
					
					// Plain text documents report only insertions and removals, so attribute
					// changes do not mark the field as changed.
					public void changedUpdate(DocumentEvent e) {
					}
					
					public void insertUpdate(DocumentEvent e) {
						modificado = true ;
					}
					
					public void removeUpdate(DocumentEvent e) {
						insertUpdate(e);
					}
				});
			}
			// se crea la etiqueta
			label = new JLabel(etiqueta);
			label.setLabelFor(input);
			// se agregan los tips de los metadatos
			input.setToolTipText(metaData.getDescripcion());
			label.setToolTipText(metaData.getDescripcion());
		}
		
		
		/**
		 * Returns the text untrimmed. Callers trim it themselves.
		 */
		public String getUsrValue(){
			if (input instanceof JComboBox){
				return ((JComboBox)input).getSelectedItem().toString();
			}else {
				return ((JTextField)input).getText() ;
			}
		}
		
		public void setUsrValue(String val){
			modificado = false ;
			if (input instanceof JComboBox){
				JComboBox choice = (JComboBox) input;
				choice.setSelectedItem(val);
				// If the value is not one of the choices, the selection is left unchanged. For
				// example, "c" against {"","si","no"} keeps the old selection and throws.
				if (!choice.getSelectedItem().equals(val)){
					throw new IllegalArgumentException("'"+val+"' no es una opcion permitida para el metadato : '"+metaData.getLabel()+"'");
				}
			}else{
				((JTextField)input).setText(val);
			}
		}
	}

}
