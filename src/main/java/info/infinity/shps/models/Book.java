/*
 * Describes one book entry by id, picture URL, name, writer, publisher, description and quantity.
 * All are stored as strings, so qty needs parsing before any arithmetic.
 */
package info.infinity.shps.models;

public class Book {
    public String id,name,writer,publisher,description,qty,picURL;

    public Book() {
    }

    /**
     * The parameter order differs from the field list: picURL comes second, right after id.
     */
    public Book(String id, String picURL, String name, String writer, String publisher, String description, String qty) {
        this.id = id;
        this.picURL = picURL;
        this.name = name;
        this.writer = writer;
        this.publisher = publisher;
        this.description = description;
        this.qty = qty;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPicURL() {
        return picURL;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getQty() {
        return qty;
    }

    public String getWriter() {
        return writer;
    }
}
