/*
 * Renders column 1 as an icon in one reused JLabel whose background follows the row's selection
 * state, and hands every other column to the default renderer.
 */
package edu.brimemex.items.metadatos.services.gui.componentes.tablebusqueda;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class MyTableCellRender extends DefaultTableCellRenderer{
	
	private static final long serialVersionUID = 1L;
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		
		switch (column) {
		case 1:
			if(mostrar==null){
				mostrar= new JLabel();
			}
			// The cell value for this column must be an ImageIcon for the cast to succeed.
			ImageIcon icon = (ImageIcon) value;
			if (isSelected) {
				mostrar.setBackground(table.getSelectionBackground());
			} else {
				mostrar.setBackground(table.getBackground());
			}
			mostrar.setIcon(icon);
			
			return mostrar;
		default:
			return super.getTableCellRendererComponent(
					table, value, isSelected, hasFocus, row, column);
				
		}
		
	}
	/**
	 * Created on first use and then shared by every column-1 cell the table paints.
	 */
	JLabel mostrar ;
}
