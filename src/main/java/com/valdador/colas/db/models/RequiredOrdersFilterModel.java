/*
 * JPA entity for the table pm_cust_req_orders_filter. Each row holds a company symbol and three
 * filter strings: cost account, project and project exclusions. Lombok generates their accessors.
 */
package com.valdador.colas.db.models;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "pm_cust_req_orders_filter")
public class RequiredOrdersFilterModel implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "id")
	@Getter
	@Setter
	private int id;

	@Column(name = "symbol_spolki")
	@Getter
	@Setter
	private String symbolSpolki;

	@Column(name = "filtr_konta_kosztowego")
	@Getter
	@Setter
	private String filtrKontaKosztowego;

	@Column(name = "filtr_projektu")
	@Getter
	@Setter
	private String filtrProjektu;

	/**
	 * JPQL must use the field name filtrWykluczen, which maps to the column
	 * filtr_wykluczen_projektu.
	 */
	@Column(name = "filtr_wykluczen_projektu")
	@Getter
	@Setter
	private String filtrWykluczen;

	@Override
	public String toString() {
		return "RequiredOrdersFilterModel [id=" + id + ", symbolSpolki=" + symbolSpolki + ", filtrKontaKosztowego="
				+ filtrKontaKosztowego + ", filtrProjektu=" + filtrProjektu + ", filtrWykluczen=" + filtrWykluczen
				+ "]";
	}
}
