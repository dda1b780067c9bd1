/*
 * Holds an identifier and a name fixed at construction, plus a link and an info text that start
 * empty and may be set later.
 */
package taltelor.util;

import java.io.Serializable;

public class Entry implements Serializable {
  
private String id;
private String name;
private String href="";
private String info="";

  
public Entry(String id, String name) {
  setId(id);
  setName(name);
}
  
private void setName(String name) {
  this.name = name;
}

private void setId(String id) {
  this.id = id;
}

public void setHref(String href) {
  this.href = href;
}

public void setInfo(String info) {
  this.info = info;
}

public String getId() {
  return id;
}

public String getName() {
  return name;
}

public String getHref() {
  return href;
}

public String getInfo() {
  return info;
}


}
