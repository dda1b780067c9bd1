/*
 * Keeps string values from form fields, each stored by a setter and returned by a getter. Setting
 * a gene or a gene list also raises a flag, and isSet reports whether either flag is up. setReset
 * and Reset both lower the two flags and blank the gene, gene list and checkbox values; every
 * other field keeps its value.
 */
package taltelor.util;

import java.io.Serializable;

public class FormHandler implements Serializable{
boolean geneSet, genelistSet;
String gene, genelist, submit, geneInd, docInd, checkbox, findpm, meanMake, meanShow, varShow, finddm, showsummary;

/**
 * An ordinary method that runs only when called, because its name differs from the class name;
 * both flags are already false by default.
 */
public void Formhandler(){
genelistSet = false;
geneSet = false;
}

/**
 * Any call raises the flag, even with null or an empty string.
 */
public void setGene(String newGene){
geneSet = true;
gene = newGene;
}

public void setGenelist(String newGenelist) {
	genelistSet = true;
	genelist = newGenelist;
}

public void setSubmit(String newSubmit){
submit = newSubmit;
}

public void setGeneInd(String newGene){
geneInd = newGene;
}

public void setDocInd(String newDoc) {
	docInd = newDoc;
}

public void setCheckbox(String newCheckbox){
checkbox = newCheckbox;
}

public void setFindpm(String newFindpm){
findpm = newFindpm;
}

/**
 * The argument is ignored; the call alone clears the gene selection.
 */
public void setReset(String newreset) {
geneSet = false;
genelistSet = false;
gene = "";
genelist= "";
checkbox="";
}
  
public boolean geneIsSet() {
return geneSet;
}  
  
public boolean geneListIsSet() {
return genelistSet;
}  
  
public boolean isSet() {
return geneSet || genelistSet;
}

public String getGene() {
return gene;
}

public String getGenelist() {
return genelist;
}

public String getSubmit() {
return submit;
}

public String getGeneInd(){
	return geneInd;
}

public String getDocInd(){
	return docInd;
}

public String getCheckbox(){
	return checkbox;
}

public String getFindpm() {
	return findpm;
}

public void setMeanmake(String newmeanmake){
	meanMake = newmeanmake;
}

/**
 * Declares Exception but only returns the stored value, so callers must still handle or declare
 * it.
 */
public String getMeanmake() throws Exception {
	return meanMake;
}

public void setMeanshow(String newmeanshow){
	meanShow = newmeanshow;
}

public String getMeanshow() throws Exception {
        return meanShow;
}


public void setVarshow(String newvarshow){
	varShow = newvarshow;
}

public String getVarshow() throws Exception {
        return varShow;
}

public void setFinddm(String newfinddm){
	finddm = newfinddm;
}

public String getFinddm() {
	return finddm;
}


public void setShowsummary(String inp){
	showsummary = inp;
}

public String getShowsummary(){
	return showsummary;
}

public void Reset(){
genelistSet = false;
geneSet = false;
gene = "";
genelist= "";
checkbox="";
}

}
