/*
 * JPA entity for the table wusr_hr_koniec_umowy_import. Each row carries an identity-generated ID
 * and length-limited text columns. It also holds two Timestamp date columns, a one-character
 * Status, the DataZapis_HR and DataOdczyt_WORK timestamps, and an error message. Lombok generates
 * a getter and setter for each field.
 */
package com.valdador.colas.db.models;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.io.Serializable;
import java.sql.Timestamp;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "wusr_hr_koniec_umowy_import")
public class EndAgreementModel implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The database assigns this value from its identity column on insert. Before persisting, a new
	 * instance holds the int default 0.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "ID")
	@Getter
	@Setter
	private int id;
	
	/**
	 * The length values in this class (for example 2 for FirmaSkrot and 512 for ErrorMsg) describe
	 * the column sizes. This class does not check or shorten longer strings before they are
	 * written.
	 */
	@Column(name = "Firma", length = 14)
	@Getter
	@Setter
	private String firma;

	@Column(name = "FirmaSkrot", length = 2)
	@Getter
	@Setter
	private String firmaSkrot;

	@Column(name = "ImieNazwisko", length = 54)
	@Getter
	@Setter
	private String imieNazwisko;
	
	@Column(name = "Stanowisko", length = 100)
	@Getter
	@Setter
	private String stanowisko;

	@Column(name = "MPK", length = 9)
	@Getter
	@Setter
	private String mpk;

	/**
	 * The Timestamp columns use a wrapper type, so they can hold null, unlike the primitive int
	 * id.
	 */
	@Column(name = "DataZatrudnienia")
	@Getter
	@Setter
	private Timestamp dataZatrudnienia; 

	@Column(name = "DataKoniecUmowy")
	@Getter
	@Setter
	private Timestamp dataKoniecUmowy;

	@Column(name = "Przelozony", length = 54)
	@Getter
	@Setter
	private String przelozony;
	
	@Column(name = "Lokalizacja", length = 60)
	@Getter
	@Setter
	private String lokalizacja;
	
	@Column(name = "Rodzaj_umowy", length = 100)
	@Getter
	@Setter
	private String rodzajUmowy;

	/**
	 * Status is mapped as a single character.
	 */
	@Column(name = "Status", length = 1)
	@Getter
	@Setter
	private String status;

	@Column(name = "DataZapis_HR")
	@Getter
	@Setter
	private Timestamp dataZapisHR;

	@Column(name = "DataOdczyt_WORK")
	@Getter
	@Setter
	private Timestamp dataOdczytWORK;

	@Column(name = "ErrorMsg", length = 512)
	@Getter
	@Setter
	private String errorMsg;

	/**
	 * Concatenates every mapped field, so a new column must also be added here to appear in the
	 * output.
	 */
	@Override
	public String toString() {
		return "EndAgreementModel [id=" + id + ", firma=" + firma + ", firmaSkrot=" + firmaSkrot + ", imieNazwisko=" + imieNazwisko
				+ ", stanowisko=" + stanowisko + ", mpk=" + mpk + ", dataZatrudnienia=" + dataZatrudnienia
				+ ", dataKoniecUmowy=" + dataKoniecUmowy + ", przelozony=" + przelozony + ", lokalizacja=" + lokalizacja
				+ ", rodzajUmowy=" + rodzajUmowy + ", status=" + status + ", dataZapisHR=" + dataZapisHR
				+ ", dataOdczytWORK=" + dataOdczytWORK + ", errorMsg=" + errorMsg + "]";
	}
}
