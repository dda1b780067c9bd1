/*
 * Draws the entity set as a grid image and shows it in a scroll pane with Refresh and Save
 * buttons. The grid has a rank column, then one column per score-map key with the entities sorted
 * by that key, then a last column sorted by p-value, each cell filled with the entity's colour. A
 * mouse press maps the point to a cell and stores its entity as activeBe. It then either opens the
 * shared popup or writes that entity's ids, Bonferroni p-value and description to the status line.
 * Popup items recolour or describe activeBe, so a press must come first.
 */
package selbeto.gui;

import selbeto.BioEntity;
import selbeto.BioEntitySet;
import selbeto.util.GlobalProperties;
import selbeto.util.Tools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

/**
 * A panel for sprintplot etc. Update status on mouse click.
 */

public class SprintPanel extends JPanel implements ActionListener {

	/**
	 * Parent for the save dialog; the mouse handler also casts it to MainFrame.
	 */
	private Component owner;
	JScrollPane imgPane;
	private JPanel        buttonPane;
	private JButton       refreshButton;
	private JButton       saveButton;
	private JFileChooser  fileChooser;
	BioEntitySet bes;
	private BioEntity[][] sprintMatrix;
	private JLabel img;
	/**
	 * Static, so each new panel's constructor replaces the menu that the listeners of all panels
	 * show.
	 */
	public static JPopupMenu genePop;

	public SprintPanel(Component owner, BioEntitySet testSet) {

		setOwner(owner);
		
		setBioEntitySet(testSet);
		img = new JLabel();
		
		imgPane = new JScrollPane(img);
		imgPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		imgPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

		// Runs before the buttons and popup exist; the offset and size fields are already 40
		// because field initializers run before the constructor body.
		setImg();
		
		// Buttons
		refreshButton = new JButton("Refresh");
		refreshButton.addActionListener(this);
		refreshButton.setMnemonic('s');
		refreshButton.setActionCommand("refresh");

		saveButton = new JButton("Save figure");
		saveButton.addActionListener(this);
		saveButton.setMnemonic('f');
		saveButton.setActionCommand("save");

		// Button panel
		buttonPane = new JPanel();
		buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
		buttonPane.add(refreshButton);
		buttonPane.add(Box.createHorizontalGlue());
		buttonPane.add(saveButton);

		// Set look for this panel.
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(imgPane);
		add(buttonPane);

		imgPane.addMouseListener(
				new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
			}

			public void mouseMoved(MouseEvent e) {
			}

			public void mousePressed(MouseEvent e) {
				Point pressed = e.getPoint();
				// The press point is relative to the scroll pane, so adding the view position
				// gives image coordinates: a press at (130, 20) with the view scrolled to (0, 400)
				// becomes (130, 420), which is column 1 and row 8.
				pressed.x += imgPane.getViewport().getViewPosition().x;
				pressed.y +=  imgPane.getViewport().getViewPosition().y;
				activeBe = getBioEntity(pressed);
				
				if(e.isPopupTrigger()) {
					genePop.show(e.getComponent(),
							e.getX(), e.getY());
				}
				// Any modifier key or a popup trigger opens the menu; only a plain left press
				// writes the status line.
				if(e.isControlDown() || e.isAltDown() || e.isMetaDown() ||
						e.isPopupTrigger() || e.isShiftDown()){
					genePop.show(e.getComponent(),
							e.getX(), e.getY());
				} else if (e.getButton() == MouseEvent.BUTTON1){
					MainFrame own = (MainFrame) SprintPanel.this.getOwner();
					MainFrame.writeToStatus(activeBe.getId("hugo") + "  -  "+ 
							activeBe.getId("ensembl") + "  -  " + 
							activeBe.getPvalBonfer(bes) + "  -  " + 
							activeBe.getDescription("ensembl"));
					
					if (e.isControlDown() || e.isAltDown()){

					}
				}
			}

			public void mouseReleased(MouseEvent e) {
				if(e.isPopupTrigger())
					genePop.show(e.getComponent(),
							e.getX(), e.getY());
			}
		});

		// Create popupMenu for genes.
		genePop = new JPopupMenu();
		JMenuItem changeColorItem = new JMenuItem("Change color");
		JMenuItem geneInfoItem= new JMenuItem("Gene info");
		changeColorItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Cells are filled from this colour, so the whole image is redrawn to show it.
				activeBe.color = JColorChooser.showDialog(SprintPanel.this,
						"Choose color", activeBe.color);
				System.out.println(activeBe.getName() + "|" + activeBe.color);
				// Set new image.
				setImg();
				
			}
		});

		geneInfoItem.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent ae){
           
				InfoFrame infoFrame = new InfoFrame("Gene Information for Gene " + activeBe.getId("ensembl") , activeBe.getInfo());
				infoFrame.setVisible(true);
				infoFrame.cursorToTop();

			}
		});
		genePop.add(changeColorItem);
		genePop.add(geneInfoItem);
		
	}

	/** Handles button events. **/
	public void actionPerformed(ActionEvent ae) {

		if (ae.getActionCommand().equals("refresh")) {
			setImg();
		}

		if (ae.getActionCommand().equals("save")) {
			try {
				String workingDir = GlobalProperties.getWorkingDir();
				// An empty working directory falls back to the project directory.
				if (workingDir.equals("")) {
					workingDir = GlobalProperties.getProjectDir();
				}
				fileChooser = new JFileChooser(workingDir);

			} catch (Exception e) {
				e.printStackTrace();
			}
			int returnVal = fileChooser.showSaveDialog(owner);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				try {
					String path = fileChooser.getSelectedFile().getPath();
					GlobalProperties.setWorkingDir(fileChooser.getCurrentDirectory().toString());
					// The saved figure covers every entity, while the on-screen plot stops at 50
					// rows; the cached matrix is reused if present.
					BufferedImage img = createSprintPlot(bes.size());
					// The format comes only from the path ending: "a.tiff" is written as tiff,
					// while "a.jpeg" or a path with no extension becomes png.
					if (path.endsWith("jpg")) {
						Tools.writeImgToFile(img, path, "jpg");
					} else if (path.endsWith("tiff")) {
						Tools.writeImgToFile(img, path, "tiff");
					} else {
						Tools.writeImgToFile(img, path, "png");
					}

					MainFrame.writeToStatus("Saved figure to file " + path);
				} catch (Exception e) {
					e.printStackTrace();
					MainFrame.writeToStatus(e.toString());
					MainFrame.writeToStatus("Unable to save data! Check write permissions.");
				}
			}
		}
	}


	/** Returns the entity shown at the given point of the plot. */
	public BioEntity getBioEntity(Point p) {
		int i = -1;
		int j = -1;
		// The first 40 pixels of margin and the 40-pixel rank column are subtracted before
		// dividing, with truncation toward zero: x=130 gives (130-80)/40=1.25, so matrix column 1.
		// It reads the cached sprintMatrix, which createSprintPlot must already have built.
		i = new Double((p.getX()-sprintXOffSet - colWidth) / colWidth).intValue();
		j = new Double((p.getY()-sprintYOffSet - rowHeight) / rowHeight).intValue();
		return sprintMatrix[i][j];
	}

	/** Create image and set image scrollFrame*/
	public void setImg(){

		// Clearing the cache makes the next plot sort the set again, so refresh and recolour
		// rebuild the grid.
		sprintMatrix = null;

		try {
			System.out.println("Creating sprintplot...");
			// Fifty rows at most; createSprintPlot lowers this to the set size for smaller sets.
			BufferedImage buffImg = createSprintPlot(50);
			System.out.println("Sprintplot created!");
			ImageIcon i = new ImageIcon(buffImg);
			img.setIcon(i);
			img.setVerticalAlignment(SwingConstants.TOP);
			img.setPreferredSize(new Dimension(i.getIconWidth(), i.getIconHeight()));
		
			img.revalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}

	private void setBioEntitySet(BioEntitySet testSet){
		bes = testSet;
	}

	private BioEntity[][] getSprintMatrix(){
		String smName="";
		if(sprintMatrix==null){
			// The columns come from the first entity's score keys plus one p-value column, and
			// there is one row per entity.
			BioEntity be0 = bes.get(0);
			Set keys = be0.getScoreMap().keySet();
			sprintMatrix = new BioEntity[keys.size()+1][bes.size()];
			int row = 0;
			int col = 0;
			System.out.print("Sorting against submodel ranks...");
			for (Iterator it=keys.iterator(); it.hasNext();){
				smName = (String)it.next();
				// The sort reorders bes itself, so after this method the set is left in p-value
				// order.
				bes.sort(smName);
				for (Iterator it2=bes.iterator(); it2.hasNext();) {
					sprintMatrix[col][row] = (BioEntity) it2.next();
					row++;
				}
				col++;
				row = 0;
			}
			System.out.println("Done!");


			System.out.println("Sorting against pval...");
			row = 0;
			bes.sortPval();
			for (Iterator it2=bes.iterator(); it2.hasNext();) {
				sprintMatrix[col][row] = (BioEntity) it2.next();
				row++;
			}
			System.out.println("Done!");
		}
		return sprintMatrix;
	}
	
	/**
	 * Create a sprintplot with at most nr rows.
	 */
	private BufferedImage createSprintPlot(int nr){
		int x = sprintXOffSet;
		int y = sprintYOffSet;
		// Caps the rows at the set size, so nr=50 with 30 entities draws 30 rows.
		if (nr > bes.size()) nr = bes.size();
		
		BioEntity be0 = bes.get(0);
		Vector entries = new Vector(be0.getScoreMap().keySet());

		// With 3 score keys the width is 40*5 + 80 + 40 = 320, and with nr=50 the height is
		// 2000 + 80 + 40 = 2120.
		int width = colWidth *(entries.size()+2)+ 2*sprintXOffSet + colWidth;
		// With nr=10 the height is 400 + 80 + 40 = 520.
		int height = rowHeight *(nr+0) + 2*sprintYOffSet + rowHeight;

		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setFont(new Font("Helvetica", Font.PLAIN, 16));

		//White background
		g.setColor(Color.white);
		// A new TYPE_INT_RGB image starts black, so this leaves a one-pixel black frame.
		g.fillRect(1, 1, img.getWidth()-2, img.getHeight()-2);

		// Fill first positions and names.
		g.setColor(Color.black);
		g.drawString("Rank", x, y);
		y += rowHeight;
		for(int j = 1; j <= nr; j++){
			// The baseline sits 26 pixels into the row, so rank 1 is drawn at y=106 inside the row
			// spanning 80 to 120.
			g.drawString(new Integer(j).toString(), x ,y+(rowHeight/2+ 6));
			y += rowHeight;
		}
		y = sprintYOffSet;

		x += colWidth;
		g.setColor(Color.black);

		String smName="";
		for (Iterator it=entries.iterator(); it.hasNext();){
			smName = (String)it.next();
			//Print only 2 letters of the name. They should be distinguisable.
			g.drawString(smName.substring(8,10), x + colWidth/4, y);
			x += colWidth;                
		}
		g.drawString("Pval", x + colWidth/6, y);

		x += colWidth;
		y += rowHeight;

		x = sprintXOffSet + colWidth;
		System.out.println("Creating sprintmatrix...");
		BioEntity[][] beM = getSprintMatrix();
		System.out.println("Sprintmatrix created!");
		int cnt = 0;
		for(int i = 0; i < beM.length; i++){
			cnt = 0;
			for(int j = 0; j < beM[0].length; j++){
				// cnt stops each column after nr cells even though the matrix holds every entity.
				if (++cnt > nr) break;
				g.setColor(beM[i][j].color);
				g.fillRect(x,y, colWidth, rowHeight);
				if (i <beM.length - 1){
					// The i-th map value is taken as the score for column i, so every entity's map
					// must iterate in the same key order as the first entity's.
					Double score = (Double)beM[i][j].getScoreMap().values().toArray()[i];
					// A black diagonal marks an infinite score or exactly 1; a red one marks NaN.
					if(Double.isInfinite(score.doubleValue()) || score.doubleValue() == 1){
						g.setColor(Color.black);
						g.drawLine(x,y,x+colWidth,y+rowHeight);
					}
					if(Double.isNaN(score.doubleValue())){
						g.setColor(Color.red);
						g.drawLine(x,y,x+colWidth,y+rowHeight);	
					}
				}
				g.setColor(Color.white);
				g.setFont(new Font("Helvetica", Font.PLAIN, 9));
				g.drawString(beM[i][j].getId("hugo"), x+1,y + rowHeight/2);
				g.setFont(new Font("Helvetica", Font.PLAIN, 16));
				g.setColor(Color.black);
				g.drawRect(x,y,colWidth, rowHeight);
				y+=rowHeight;
			}
			// Each column starts again just below the header row, at y=80.
			y=sprintYOffSet + rowHeight;
			x+=colWidth;
		}
		return img;
	}
	/**
	 * Drawing and getBioEntity both read these, so changing one shifts the grid and the hit test
	 * together.
	 */
	public int sprintXOffSet = 40;
	public int sprintYOffSet = 40;
	public int colWidth = 40;
	public int rowHeight = 40;

	/**
	 * The entity under the last mouse press; the popup actions read and change it.
	 */
	BioEntity activeBe;
	/**
	 * Set the owner of this panel.
	 */
	private void setOwner(Component comp) {
		owner = comp;
	}

	/**
	 * Get owner of this panel.
	 */
	public Component getOwner() {
		return owner;
	}
}
