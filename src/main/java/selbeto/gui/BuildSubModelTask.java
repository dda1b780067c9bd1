/*
 * Builds one submodel in the background for a ModelPanel's model, then adds it to the model and to
 * the panel's tree. run holds the model's monitor for the whole build, so two builds on the same
 * model never overlap, and reports through the status line and the progress monitor. buildSubModel
 * picks how to construct the submodel by a prefix of its name. Expression sources and dummy models
 * take the rest of the name as a parameter, and any other name is loaded as a class by reflection.
 */
package selbeto.gui;

import selbeto.DummyModel;
import selbeto.ExpressionModel2;
import selbeto.Model;
import selbeto.SubModel;
import selbeto.util.GlobalProperties;

import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
*	class: BuildSubModelTask.java
*	desc:  extension to EndeavourTask, to build a submodel of the model of a ModelPanel
*/
public class BuildSubModelTask extends EndeavourTask 
{
	private ModelPanel parent;
	private String subModelName;


	public BuildSubModelTask(ModelPanel owner, String subModelName)
	{
		super(owner.getOwner(), "Building submodel " + subModelName + "...");
		parent = owner;
		this.subModelName = subModelName;
		// The whole build counts as one unit of progress.
		lengthOfTask = 1;
	}


	/**
	 * Builds the submodel and adds it to the model and to the tree. The builds of one model run
	 * one after the other: they share the model and its training entities.
	 */
	public void run() {
		Model model = parent.getModel();
		Exception failure = null;
		// The lock is the model object itself, so any other code that synchronizes on the same
		// model also waits.
		synchronized (model) {
			current = 0;
			progMon.setMaximum(lengthOfTask);
			progMon.setProgress(0);
			MainFrame.writeToStatus("Building " + subModelName + "...");
			try {
				SubModel sm = buildSubModel(model);
				model.addSubModel(sm);
				parent.addToView(sm.getUniqueName());
				MainFrame.writeToStatus("Submodel " + sm.getUniqueName() + " built.");
			} catch (Exception e) {
				e.printStackTrace();
				MainFrame.writeToStatus("Building of " + subModelName + " failed: " + e);
				failure = e;
			}
			// Progress moves on and the monitor closes whether or not the build failed.
			current++;
			progMon.setProgress(current);
			progMon.close();
		}
		// The dialog opens after the synchronized block, so the model is not kept locked while the
		// modal dialog waits for the user.
		if (failure != null) {
			JOptionPane.showMessageDialog(owner, "Building of " + subModelName + " failed. " +
				"Exception: " + failure.getMessage(),
				"Build Error",
				JOptionPane.ERROR_MESSAGE);
		}
	}


	/**
	 * selbeto.ExpressionModel2_<name> and selbeto.DummyModel_<name> take the settings of the
	 * data source of that name; any other name is the class of a submodel built from the model.
	 */
	private SubModel buildSubModel(Model model) throws Exception {
		String prefix = "selbeto.ExpressionModel2_";
		if (subModelName.startsWith(prefix)) {
			// For example, "selbeto.ExpressionModel2_mydb" gives the name "mydb". Its index among
			// the source names then picks the matching entry of each parallel vector: driver, URL,
			// user, password, id type and select.
			String name = subModelName.substring(prefix.length());
			int i = indexOfSource(GlobalProperties.getExpDbNames(), name);
			return new ExpressionModel2(model, name,
				(String) GlobalProperties.getExpDbDrivers().get(i),
				(String) GlobalProperties.getExpDbUrls().get(i),
				(String) GlobalProperties.getExpDbUsers().get(i),
				(String) GlobalProperties.getExpDbPasswords().get(i),
				(String) GlobalProperties.getExpDbIdTypes().get(i),
				(String) GlobalProperties.getExpDbSelects().get(i));
		}
		prefix = "selbeto.DummyModel_";
		if (subModelName.startsWith(prefix)) {
			return new DummyModel(model, subModelName.substring(prefix.length()));
		}
		try {
			// The named class needs a public constructor that takes a Model. A missing class or
			// constructor throws here, and run shows that as a failed build.
			return (SubModel) Class.forName(subModelName).getConstructor(new Class[] {Model.class})
				.newInstance(new Object[] {model});
		} catch (InvocationTargetException ite) {
			// the constructor failed: pass on its own exception
			if (ite.getCause() instanceof Exception) throw (Exception) ite.getCause();
			// A cause that is not an Exception, such as an Error, stays wrapped.
			throw ite;
		}
	}


	private int indexOfSource(Vector names, String name) throws Exception {
		int i = names.indexOf(name);
		// An unknown name fails here, before the parallel vectors are indexed with -1.
		if (i == -1) throw new Exception("No data source named " + name + " in the settings.");
		return i;
	}
}
