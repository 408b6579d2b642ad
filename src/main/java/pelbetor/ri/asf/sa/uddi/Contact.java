package pelbetor.ri.asf.sa.uddi;

import java.io.Serializable;

/**
 * A contact of a UDDI provider (business entity).
 */
public class Contact implements Serializable {

	/**
	 * Fixed serialization version; change it only when the serialized form changes.
	 */
	static final long serialVersionUID = -2734901658843211907L;

	private String personName;
	private String phone;
	private String email;

	/**
	 * Creates a contact.
	 * @param personName the contact's name.
	 * @param phone the contact's phone number.
	 * @param email the contact's e-mail address.
	 */
	public Contact(String personName, String phone, String email) {
		// Stored as given; any field may be null.
		this.personName = personName;
		this.phone = phone;
		this.email = email;
	}

	public String getPersonName() {
		return personName;
	}

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}
}
