package edu.brimemex.items.metadatos.services.gui;

import edu.brimemex.items.beans.Item;
import edu.brimemex.items.beans.Metadato;
import edu.brimemex.items.metadatos.services.gui.componentes.tablebusqueda.BusquedaMetadatosTableModel;
import edu.brimemex.items.metadatos.utils.ItemsServicesConnector;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.xml.sax.SAXException;

/**
 * Search panel: the author field and one input per metadata fetched from hostService sit on top,
 * and the results table sits below. Each component is built lazily by its getter.
 */
public class BusquedaMetadatosGUI extends JPanel implements ActionListener{

	private static final long serialVersionUID = 1L;
	private JSplitPane splitPane = null;
	private JPanel panelBusqueda = null;
	private JScrollPane scrollResultados = null;
	private JTable tablaResultados = null;
	private JPanel panelCampos = null;
	private JTextField nombreAutor = null;
	private JLabel etiquetaAutor = null;
	private Hashtable<String,MetadataInput> inputsMeta ;
	private JButton buscarBtn = null;
	private JScrollPane scrollCampos = null;
	private URL hostService;
	
	
	/**
	 * The service URL must be set before initialize, because building the search panel fetches
	 * metadata from it. A failed fetch reaches the caller here as an IOException.
	 */
	public BusquedaMetadatosGUI(URL service) throws IOException {
		super();
		setHostService(service);
		initialize();
	}
	
	private void initialize() throws IOException {
		inputsMeta = new Hashtable<>();
        this.setLayout(new BorderLayout());
        this.add(getSplitPane(), BorderLayout.CENTER);
	}

	public JSplitPane getSplitPane() throws IOException {
		if (splitPane == null) {
			splitPane = new JSplitPane();
			splitPane.setOneTouchExpandable(true);
			splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
			splitPane.setTopComponent(getPanelBusqueda());
			splitPane.setBottomComponent(getScrollResultados());
		}
		return splitPane;
	}

	private JPanel getPanelBusqueda() throws IOException {
		if (panelBusqueda == null) {
			panelBusqueda = new JPanel();
			// panelBusqueda is already assigned above, so this nested getter call returns the same
			// panel. Moving the assignment after it would recurse forever.
			BoxLayout boxLayout = new BoxLayout(getPanelBusqueda(), BoxLayout.Y_AXIS);
			panelBusqueda.setLayout(boxLayout);
			panelBusqueda.add(getPanelCampos());
			JPanel panel = new JPanel();
			panel.add(getBuscarBtn());
			// se evita que cambie el tamaño del botón
			Dimension d = panel.getMaximumSize();
			// Capping the height at 50 keeps BoxLayout from giving extra vertical space to the
			// button row.
			panel.setMaximumSize(new Dimension(d.width,50));
			panelBusqueda.add(panel);
		}
		return panelBusqueda;
	}

	private JScrollPane getScrollResultados() {
		if (scrollResultados == null) {
			scrollResultados = new JScrollPane();
			scrollResultados.setViewportView(getTablaResultados());
		}
		return scrollResultados;
	}

	public JTable getTablaResultados() {
		if (tablaResultados == null) {
			// Columns come from inputsMeta. If the search panel has not loaded it yet, the
			// metadata are fetched here without adding any component.
			if (inputsMeta.isEmpty()){
				fillPanelMetadatos(null);
			}
			// se crea un mapa para el modelo
			Hashtable<String,String> t  = new Hashtable<>();
			for(Iterator<String> it =  inputsMeta.keySet().iterator(); it.hasNext();){
				String key = it.next();
				MetadataInput input = inputsMeta.get(key);
				// Column names are the labels with every colon removed, so "Titulo : " becomes
				// "Titulo  ". Hashtable order is unspecified.
				String value = input.label.getText().replaceAll(":", "");
				t.put(key,value);
			}
			
			tablaResultados = new JTable(new BusquedaMetadatosTableModel(t)){
				private static final long serialVersionUID = 1L;

				// la tabla debe crecer según el ancho del viewport
				public boolean getScrollableTracksViewportWidth() {
		            if (autoResizeMode != AUTO_RESIZE_OFF) {
		                if (getParent() instanceof JViewport) {
		                    // Track the viewport width only while it is wider than the preferred
		                    // width. When it is narrower, returning false lets the scroll pane
		                    // scroll horizontally instead of squeezing the columns.
		                    return (((JViewport)getParent()).getWidth() > getPreferredSize().width);
		                }
		                
		            }
		            return false;
		        }
				
				
			};
			tablaResultados.setAutoscrolls(true);
			tablaResultados.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
			tablaResultados.setRowHeight(100);
			// The model must have at least two columns. Column 0 is capped at 40 px and column 1
			// is fixed at 150 px.
			tablaResultados.getColumnModel().getColumn(0).setMaxWidth(40);
			tablaResultados.getColumnModel().getColumn(0).setWidth(20);
			tablaResultados.getColumnModel().getColumn(1).setMaxWidth(150);
			tablaResultados.getColumnModel().getColumn(1).setMinWidth(150);

			// se indica las propiedades de la última columna
			int ultimaColumna = tablaResultados.getModel().getColumnCount()-1;
			tablaResultados.getColumnModel().getColumn(ultimaColumna).setMinWidth(150);
			tablaResultados.getColumnModel().getColumn(ultimaColumna).setMaxWidth(250);
			tablaResultados.getColumnModel().getColumn(ultimaColumna).setPreferredWidth(200);
		}
		return tablaResultados;
	}

	/**
	 * This method initializes panelCampos	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPanelCampos() throws IOException {
		if (panelCampos == null) {
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.fill = GridBagConstraints.BOTH;
			gridBagConstraints1.gridx = 1;
			gridBagConstraints1.gridy = 0;
			gridBagConstraints1.weightx = 1.0D;
			gridBagConstraints1.insets = new Insets(5, 5, 5, 0);
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.insets = new Insets(5, 0, 5, 5);
			gridBagConstraints.gridy = 0;
			gridBagConstraints.gridx = 0;
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			etiquetaAutor = new JLabel();
			etiquetaAutor.setText("Autor : ");
			// se agrega el campo autor
			panelCampos = new JPanel();
			TitledBorder titledBorder = new TitledBorder("Buscar por ...") ;
			panelCampos.setBorder(titledBorder);
			
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setAlignment(FlowLayout.LEADING);
			panelCampos.setLayout(flowLayout);
			// se agrega el macro panel
			JPanel macropanel = new JPanel();
			macropanel.setLayout(new BoxLayout(macropanel,BoxLayout.X_AXIS));
			macropanel.add(etiquetaAutor);
			macropanel.add(getNombreAutor());
			panelCampos.add(macropanel);
			// se agregan los metadatos
			int numMetadatos = fillPanelMetadatos(panelCampos);
			// Only -1 signals failure, and zero metadata still returns 1. The message is shown
			// before the throw, so the user sees it even if the caller handles the exception.
			if (numMetadatos<=-1){
				JOptionPane.showMessageDialog(this, "No se pudo construir la GUI. Verifique que los servicios esten activos", "Error", JOptionPane.ERROR_MESSAGE);
				throw new IOException("No se pudo contactar al servidor:"+hostService);
			}
			
		}
		return panelCampos;
	}

	/**
	 * This method initializes nombreAutor	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getNombreAutor() {
		if (nombreAutor == null) {
			nombreAutor = new JTextField();
			nombreAutor.setPreferredSize(new Dimension(300,20));
		}
		return nombreAutor;
	}

	/**
	 * This method initializes buscarBtn	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBuscarBtn() {
		if (buscarBtn == null) {
			buscarBtn = new JButton("Buscar");
			// listener
			buscarBtn.addActionListener(this);
		}
		return buscarBtn;
	}
	
	/**
	 * This method initializes scrollCampos	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getScrollCampos() throws IOException {
		if (scrollCampos == null) {
			scrollCampos = new JScrollPane();
			scrollCampos.add(getPanelCampos());
			scrollCampos.setViewportView(getPanelCampos());
			// se coloca un borde al panel
			TitledBorder titledBorder = new TitledBorder("Buscar por ...") ;
			scrollCampos.setBorder(titledBorder);
		}
		return scrollCampos;
	}

	/**
	 * Agrega los metadatos al panel usando como etiquetas la descripcion del metadato
	 * Hace accesible los metadatos con el nombre del metadato
	 * @return número de líneas agregado o -1 si ocurrio un error
	 */
	private int fillPanelMetadatos(JPanel panel){
		try {
			URL service = getHostService();
			if (service==null){
				return -1;
			}
			// Each input is keyed by its metadata label. A repeated label replaces the earlier map
			// entry, but both lines stay in the panel.
			Metadato[] metadatos = ItemsServicesConnector.getMetadatosFromServices(service);		
			for (int i = 0; i < metadatos.length; i++) {
				 Metadato metadato = metadatos[i];
				 MetadataInput metaInput = new MetadataInput(metadato);
				 JLabel lbl = metaInput.label;
				 JComponent input = metaInput.input;
				 inputsMeta.put(metadato.getLabel(), metaInput);
				// línea
				JPanel linea = new JPanel();
				// el box layout muestra una línea y fluye en el espacio que tenga chance de expasión.
				BoxLayout horizontalLayout = new BoxLayout(linea, BoxLayout.X_AXIS);
				linea.setLayout(horizontalLayout);
				linea.add(lbl);
				linea.add(input);
				// Donde agregar los componente su Maximum size determina cuanto 
				// se puede expandir la mayoria de las  interfaces lo setean como cero
				linea.setAlignmentX(Component.LEFT_ALIGNMENT);
				// With a null panel only inputsMeta is filled, and getTablaResultados relies on
				// this.
				if (panel!=null){
					panel.add(linea);
				}
			}
			// One more than the metadata count, so 3 metadata return 4.
			return metadatos.length+1;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	
	/**
	 * Agrega los metadatos al contenedor usando como etiquetas la descripcion del metadato
	 * Hace accesible los metadatos con el nombre del metadato
	 * @param contenedor : contendor de los componentes
	 * @return número de líneas agregadas o -1 si ocurrio un error
	 */
	private int fillPanelMetadatos_GridBagLayout(JPanel contenedor){
		try {
			URL service = getHostService();
			if (service==null){
				return -1;
			}
			Metadato[] metadatos = ItemsServicesConnector.getMetadatosFromServices(service);		
			for (int i = 0; i < metadatos.length; i++) {
				 Metadato metadato = metadatos[i];
				 MetadataInput metaInput = new MetadataInput(metadato);
				 JLabel lbl = metaInput.label;
				 JComponent input = metaInput.input;
				 inputsMeta.put(metadato.getLabel(), metaInput);
				// línea
				GridBagConstraints gbc = new GridBagConstraints();
				gbc.gridx = 0;
				gbc.gridy = i+1;
				gbc.fill = GridBagConstraints.HORIZONTAL;
				gbc.anchor = GridBagConstraints.WEST;
				gbc.insets = new Insets(5,0,5,5);
				gbc.weightx = 0.0D;
				if (contenedor!=null){
					contenedor.add(lbl, gbc);
				}
				GridBagConstraints icgbc = new GridBagConstraints();
				icgbc.gridx = 1;
				icgbc.fill = GridBagConstraints.HORIZONTAL;
				icgbc.anchor = GridBagConstraints.EAST;
				icgbc.weightx = 1.0D;
				icgbc.insets = new Insets(5,5,5,0);
				if (contenedor!=null){
					contenedor.add(input, icgbc);
				}
			}

			// ahora se agrega una línea que se expande por el usuario
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = 1;
			gbc.gridy = metadatos.length+1;
			gbc.gridwidth = 2;
			gbc.fill = GridBagConstraints.VERTICAL;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.weightx = 1.0D;
			gbc.weighty = 1.0D;
			if (contenedor!=null){
				contenedor.add(Box.createVerticalGlue(), gbc);
			}
			
			return metadatos.length+1;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * Facilita el acceso de los inputs
	 * Se utiliza para hacer la relación entre etiqueta e input
	 */
	class MetadataInput {
		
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
			// The label must be non-empty, since cs[0] throws otherwise. For example, "titulo"
			// becomes "Titulo : ".
			cs[0] = Character.toUpperCase(cs[0]);
			String etiqueta = new String(cs)+" : "; 
			// si el valor por default es mayor a uno se crea un JComboxBOX en caso contrario un textfield
			
			if (metaData.getDefaultVal().length > 1){
				String[] opciones = metaData.getDefaultVal();
				String[] choices = new String[opciones.length+1];
				// The options shift one place right to leave slot 0 for the blank choice, so
				// {"a","b"} becomes {"", "a", "b"}.
				System.arraycopy(opciones, 0, choices, 1, opciones.length);
				// la primera opción es una cadena vacia
				choices[0] = "";				
				JComboBox choice = new JComboBox(choices);
				// The combo is editable, so the user can type a value that is not in the list.
				choice.setEditable(true);
				input = choice;
				choice.addActionListener(new ActionListener() {
				
					public void actionPerformed(ActionEvent e) {
						metaData.setValue(choice.getSelectedItem().toString());
						modificado = true ;
					}
				});
			}else{
				final JTextField txt = new JTextField();
				txt.setPreferredSize(new Dimension(200, 20));
				input = txt;
				// se agrega un listener
				txt.getDocument().addDocumentListener(new DocumentListener() {
					
					// changedUpdate reports attribute changes only, which a plain text field does
					// not produce.
					public void changedUpdate(DocumentEvent e) {
					}
					
					public void insertUpdate(DocumentEvent e) {
						metaData.setValue(txt.getText().trim());
						modificado = true ;
					}
					
					// Deletions update the value the same way as insertions.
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
		
		
		public String getUsrValue(){
			if (input instanceof JComboBox){
				return ((JComboBox)input).getSelectedItem().toString();
			}else {
				return ((JTextField)input).getText() ;
			}
		}
		
		public void setUsrValue(String val){
			// modificado is cleared before the value is set, so it ends true only if the listeners
			// fire for this change.
			modificado = false ;
			if (input instanceof JComboBox){
				JComboBox choice = (JComboBox) input;
				choice.setSelectedItem(val);
				// Throws when the combo does not end up selecting exactly val.
				if (!choice.getSelectedItem().equals(val)){
					throw new IllegalArgumentException("'"+val+"' no es una opcion permitida para el metadato : '"+metaData.getLabel()+"'");
				}
			}else{
				((JTextField)input).setText(val);
			}
		}
	}
	
	
	public void actionPerformed(ActionEvent e) {
		// por el momento solo hay un botón
		if (e.getSource()!=buscarBtn){
			return ;
		}
		
		buscarItemsInServer();
		
	}

	/**
	 * Busca el los items cuyos metadatos coincidan con los especificados por el usuario
	 * se muestran en la tabla de la GUI
	 */
	private void buscarItemsInServer() {
		try {
			Item[] items = ItemsServicesConnector.searchItemInServer(preparaStrToBuscar(), getHostService());
			BusquedaMetadatosTableModel model = (BusquedaMetadatosTableModel) getTablaResultados().getModel();
			// Rows are replaced before the empty check, so an empty result also clears the earlier
			// results.
			model.setRows(items);
			if (items.length<=0){
				// se indica a la persona que no se hallo resultado
				JOptionPane.showMessageDialog(this, "No se encontraron coincidensias", "Sin resultados", JOptionPane.INFORMATION_MESSAGE);
			}
		} catch (IOException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "No se pudo conectar al servidor:\n"+getHostService(), "Error al contactar el servidor", JOptionPane.ERROR_MESSAGE);
		} catch (SAXException e) {
			JOptionPane.showMessageDialog(this, "Error desconocido", "Error", JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}



	
	/// Métodos para preparar el String a buscar en el servicio
	
	private String preparaStrToBuscar() {
		Iterator<String> it = inputsMeta.keySet().iterator();
		Vector<Metadato> metas = new Vector<>();
		while (it.hasNext()) {
			String key = it.next();
			MetadataInput input = inputsMeta.get(key) ;
			String inputstr = input.getUsrValue().trim() ;
			// Blank inputs are skipped.
			if (inputstr.length()>0){
				// solo los campos con valores
				// se soportan varios valores separados con +
				String valores [] = inputstr.split("\\+") ;
				for (int i = 0; i < valores.length; i++) {
					String valor = valores[i] ; 
					valor = valor.trim();
					// se carga el metodato
					try {
						// Each value goes on a clone, so the shared metaData keeps the input's own
						// value. A clone failure drops only that value.
						Metadato metaClon = (Metadato) input.metaData.clone();
						metaClon.setValue(valor);
						metas.add(metaClon);
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// listo los metadatos
		String metasUsr = Metadato.getMetadatoXMLfromArray(metas.toArray(new Metadato[metas.size()]));
		String item = "<item>\n" ;
		String autorField = getNombreAutor().getText().trim();
		// The autor element is omitted when the field is blank.
		if (autorField.length()>0) {
			item += "\t<autor nombre='"+escapeXml(autorField)+ "' />\n";
		}
		item+=metasUsr ;
		item+="</item>";
		return item;
	}

	// escapa los caracteres especiales para usar el texto dentro de un atributo XML
	private static String escapeXml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("'", "&apos;").replace("\"", "&quot;");
	}

	public URL getHostService() {
		return hostService;
	}

	public void setHostService(URL hostService) {
		this.hostService = hostService;
	}

	

}
