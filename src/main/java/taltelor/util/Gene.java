/*
 * Groups a gene's identifier, name and profile vector, all fixed at construction, with a link and
 * an info text that start empty.
 */
package taltelor.util;

public class Gene extends Concept {

  private String id;
  private String name;
  private String href="";
  private String info="";
  private DocTermVector profile;

  public Gene(String id, String name, DocTermVector gene_profile) {
    setId(id);
    setName(name);
    setDocTermVector(gene_profile);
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

  private void setDocTermVector(DocTermVector dv) {
    profile = dv;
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

  /**
   * Returns the stored vector itself, so calling normalize on it changes this gene's profile.
   */
  public DocTermVector getDocTermVector() {
    return profile;
  }


}
