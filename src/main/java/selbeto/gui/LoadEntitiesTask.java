/*
 * A background task that reads one identifier per line from a file and adds a BioEntity for each
 * to the owning table panel's model, reporting progress through the inherited progress monitor.
 * The constructor counts the file's lines to size the progress bar and checks that the EnsMART
 * database accepts a connection, failing early if not. run then reads the file a second time and
 * builds each entity. The owner must be a TablePanel whose table model wraps an EntityTableModel.
 */
package selbeto.gui;

import selbeto.BioEntity;
import selbeto.util.EnsemblDBConnection;
import selbeto.util.GlobalProperties;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import javax.swing.JOptionPane;

public class LoadEntitiesTask extends EndeavourTask {
  private File file;
  private String species, idType;

  public LoadEntitiesTask(Component owner, File file, String species, String idType) throws Exception {
    super(owner, "Loading BioEntities from File...");
    this.setEntitiesFile(file);
    this.setSpecies(species);
    this.setIdType(idType);

    // Every line counts, blank ones included, so the count matches the per-line step in run: a
    // 120-line file gives a maximum of 120.
    BufferedReader bufReader = new BufferedReader(new FileReader(file));
    while (bufReader.readLine() != null)++lengthOfTask;
    bufReader.close();

    // The connection is opened and closed only to prove the database is reachable. On failure the
    // user is told where to change the settings, and the exception stops the task from being
    // constructed.
    try {
      EnsemblDBConnection conn = new EnsemblDBConnection(GlobalProperties.getMartUrl(), GlobalProperties.getMartUser(), GlobalProperties.getMartPassword());
      conn.close();
    }
    catch (Exception excep) {
      JOptionPane.showMessageDialog(null, "The system was unable to connect to the database\n"+
                                          " and load the necessary information to proceed.\n"+
                                          " You can change the database specifications under\n"+
                                          " Edit -> Global Properties -> EnsMART Database (EnsEMBL) tab.\n"+
                                          " If the EnsEMBL site is down, you might want to try our\n"+
                                          " local EnsEMBL install (slower connection via SOAP) at\n"+
                                          " 'jdbc:mysql://ensembl-mirror.example/ensembl_mart_30',\n"+
                                          " user: '<user>', password: '<password>'.",
                                    "Unable to load BioEntity information",
                                    JOptionPane.ERROR_MESSAGE);
      throw new Exception("Unable to load BioEntity information");
    }
  }

  public void run() {
    current = 0;
    progMon.setMaximum(lengthOfTask);
    progMon.setNote("Completed " + current + " out of " + lengthOfTask + ".");
    progMon.setProgress(current);

    TablePanel tp = (TablePanel)owner;
    EntityTableModel etm = (EntityTableModel)tp.getTableModel().getModel();

    try (BufferedReader bufReader = new BufferedReader(new FileReader(this.file))) {
      // The loop also ends when the user cancels the progress monitor; entities added before that
      // stay in the model.
      for (String line = bufReader.readLine(); line != null && !progMon.isCanceled(); line = bufReader.readLine()) {
        try {
          BioEntity be = null;

          if (!line.equals("")) {
            be = new BioEntity(species, "", idType, line.trim());
            be.addAllIds(idType);
            be.addDiseaseProb();
          }

          if (be != null) etm.addBioEntity(be);
        }
        catch (Exception e) {
          MainFrame.writeToStatus(e.toString());
          e.printStackTrace();
        }

        // current advances for blank and failed lines too, so progress still reaches the maximum.
        current++;

        progMon.setNote("Completed " + current + " out of " + lengthOfTask + ".");
        progMon.setProgress(current);
      }
    }
    catch (Exception e) {
      MainFrame.writeToStatus(e.toString());
      e.printStackTrace();
    }

    progMon.close();
    ((TablePanel)owner).updateTableView();
    MainFrame.writeToStatus("Done.");
  }

  private void setEntitiesFile(File f) {
    file = f;
  }

  private void setSpecies(String sp) {
    species = sp;
  }

  private void setIdType(String it) {
    idType = it;
  }
}
