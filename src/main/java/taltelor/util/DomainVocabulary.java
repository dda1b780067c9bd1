/*
 * Reads word ids and their text from a database table named after this vocabulary, then answers
 * id-to-text lookups from an in-memory map. load must run before getWordWithID, which throws while
 * the map is empty; a query that returns no rows leaves the map empty as well.
 */
package taltelor.util;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

public class DomainVocabulary { 

private String name;
private String description;
private Map domVocTable;
  
public DomainVocabulary(String name, String description) throws Exception{
  setName(name);
  setDescription(description);
  domVocTable = new HashMap(5000,1000);
  
}

private void setName(String name){
  this.name=name;
}

private void setDescription(String description){
  this.description=description;
}
  
public String getName() {
  return name;
}

public String getDescription() {
  return description;
}

public boolean currentDomVocIs(String name) {
  if (getName().equals(name)) return true;
  else return false;
}

/**
 * The vocabulary name is joined into the SQL text as the table name, and a repeated word_id keeps
 * the text of the last row read.
 */
public void load(DataBaseManager dbm) throws Exception {
  ResultSet res = dbm.executeQuery("select "+"word_id, word_text from "+getName()+";");
  int wordid;
  String wordtext;
  while (res.next()) {
	wordid = res.getInt("word_id");
	wordtext = res.getString("word_text");
	domVocTable.put(new Integer(wordid),wordtext);
  }
}

public String getWordWithID(int id) throws Exception {
  if (domVocTable.isEmpty())
	throw new Exception("No domain vocabulary loaded in this object!");
  // An id missing from the loaded table gives null, not an exception.
  return  (String) domVocTable.get(new Integer(id));
}

}
