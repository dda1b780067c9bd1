/*
 * Describes an index table by its name, organism, info text, domain vocabulary, table id, info
 * table and retrieval flag, and fetches single vectors from it through a remote server. The short
 * constructor sets every other string to empty and the flag to false. Only organism and info can
 * be changed after construction.
 */
package taltelor.util;

import java.rmi.Naming;

import taltelor.rmi.TalteLor;

public class IndexTable {

  private String name;
  private String organism;
  private String info;
  private DomainVocabulary domVoc;
  private String tableId;
  private String infoTable;
  private boolean forRetrieval;

  public IndexTable(String name, DomainVocabulary domVoc) {
    this(name,"","",domVoc,"","",false);
  }

  public IndexTable(String name, String organism, String info, DomainVocabulary domVoc, String _tableId, String infoTable, boolean forRetrieval) {
    setName(name);
    setOrganism(organism);
    setInfo(info);
    setDomVoc(domVoc);
    setTableId(_tableId);
    setInfoTable(infoTable);
    setForRetrieval(forRetrieval);
  }

  public String getTableName() {
    return name;
  }

  public String getOrganism() {
    return organism;
  }

  public String getInfo() {
    return info;
  }

  public DomainVocabulary getDomVoc() {
    return domVoc;
  }

  public String getTableId() {
	return tableId;
  }
	
  public String getInfoTable() {
	return infoTable;
  }

  public boolean isForRetrieval() {
	return forRetrieval;
  }


  private void setName(String name) {
    this.name = name;
  }

  public void setOrganism(String organism) {
    this.organism = organism;
  }

  public void setInfo(String info) {
    this.info = info;
  }

  private void setDomVoc(DomainVocabulary dom_voc) {
    this.domVoc = dom_voc;
  }
	
  private void setTableId(String tid) {
  	this.tableId = tid;
  }

  private void setInfoTable(String itab) {
	this.infoTable = itab;
  }

  private void setForRetrieval(boolean for_ret) {
	this.forRetrieval = for_ret;
  }

  /**
   * Each call reads the RMI configuration again and looks up the remote object named by the
   * rmiServer property. It then forwards the caller's table id, id and column, together with this
   * table's organism, table name and vocabulary name. Lookup and remote failures reach the caller
   * as exceptions, and the domain vocabulary must not be null because its name is read.
   */
  public DocTermVector getEntryFor(String table_id, String id, String col) throws Exception {
	// initialize rmiConfiguration
	ConfigReader.readConfig(this.getClass().getClassLoader(), ConfigReader.RMI_CONF);
	TalteLor c= (TalteLor) Naming.lookup(ConfigReader.getProperty("rmiServer"));
	return  c.getEntryFromIndexTable(table_id, getOrganism(), id, getTableName(), getDomVoc().getName(), col);
  }

}
