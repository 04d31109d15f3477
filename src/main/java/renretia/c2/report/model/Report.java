/*
 * Data model for a saved report. JAXB reads it through field access and Jackson writes it under
 * the wire names created_by, visualisation and facetName. The fields also carry the Key annotation
 * of the DataObject model. Equality and hashing cover exactly the five declared fields.
 */
package renretia.c2.report.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import renretia.model.DataObject;
import renretia.model.Key;

@XmlRootElement(name = "report")
@XmlAccessorType(XmlAccessType.FIELD)
public class Report extends DataObject implements Serializable {

    @Key
    protected String title;

    @XmlElement(name = "created_by")
    @JsonProperty("created_by")
    @Key("created_by")
    protected String createdBy;

    @XmlElement(name = "visualisation")
    @JsonProperty("visualisation")
    @Key
    protected String visualisation;

    /**
     * In XML the set is wrapped in a facetNames element with one facetName element per entry. In
     * JSON it becomes the facetName array written by FacetNameSerializer.
     */
    @XmlElementWrapper(name = "facetNames")
    @XmlElement(name = "facetName")
    @JsonProperty("facetName")
    @JsonSerialize(using = FacetNameSerializer.class)
    protected Set<String> facetNames = new HashSet<>();

    @Key
    protected String query;

    public Report() {
    }

    /**
     * query is not set here and stays null. The given set is stored as the same object, so a null
     * argument replaces the empty default.
     */
    public Report(String title, String createdBy, String visualisation, Set<String> facetNames) {
        this.title = title;
        this.createdBy = createdBy;
        this.visualisation = visualisation;
        this.facetNames = facetNames;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getVisualisation() {
        return visualisation;
    }

    public void setVisualisation(String visualisation) {
        this.visualisation = visualisation;
    }

    public Set<String> getFacetNames() {
        return facetNames;
    }

    public void setFacetNames(Set<String> facetNames) {
        this.facetNames = facetNames;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * The exact-class test means a subclass instance never equals a Report. Any DataObject state
     * beyond these five fields is ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Report report = (Report) o;
        return Objects.equals(title, report.title) &&
                Objects.equals(createdBy, report.createdBy) &&
                Objects.equals(visualisation, report.visualisation) &&
                Objects.equals(facetNames, report.facetNames) &&
                Objects.equals(query, report.query);
    }

    /**
     * Hashes the same five fields that equals compares, so equal reports get equal hashes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(title, createdBy, visualisation, facetNames, query);
    }
}
