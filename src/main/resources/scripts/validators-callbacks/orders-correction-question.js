/*
 * Walidator "orders-correction-question-validator": okno wyboru zamówień do korekty. Wybrane zamówienia
 * trafiają do zmiennych VARIABLE_ORDERS_ID_TO_SET (nr_zamowienia) i VARIABLE_PROC_AND_ACT_ID_TO_SET
 * (process_and_activity_id), po czym zadanie jest akceptowane bez ponownego okna.
 */
host.registerCallback('orders-correction-question-validator', function (data, form) {
	var orders = JSON.parse(data.ORDERS_LIST).sort(function (a, b) { return a.lp - b.lp; });
	var inRealization = JSON.parse(data.ORDERS_TO_REALIZATION_LIST);

	var dialog = document.createElement('div');
	dialog.className = 'orders-correction-window';
	dialog.style.cssText = 'position:fixed;top:15%;left:25%;padding:1em;background:#fff;border:1px solid #444;box-shadow:0 0 1em #888';
	var html = '<h3>Korekta zamówień</h3><p>Wybierz zamówienia, dla których zostanie utworzona korekta:</p>'
		+ '<table><tr><th></th><th>Lp.</th><th>Nr zamówienia</th><th>Przedmiot zamówienia</th></tr>';
	orders.forEach(function (order, index) {
		html += '<tr><td><input type="checkbox" data-index="' + index + '"></td><td></td><td></td><td></td></tr>';
	});
	html += '</table>';
	if (inRealization.length > 0) {
		html += '<p>Zamówienia z liniami w realizacji:</p><ul></ul>';
	}
	dialog.innerHTML = html + '<button class="confirm">Zatwierdź</button> <button class="cancel">Anuluj</button>';

	var rows = dialog.querySelectorAll('tr');
	orders.forEach(function (order, index) {
		var cells = rows[index + 1].querySelectorAll('td');
		cells[1].textContent = order.lp;
		cells[2].textContent = order.nr_zamowienia;
		cells[3].textContent = order.przedmiot_zamowienia;
	});
	inRealization.forEach(function (order) {
		var item = document.createElement('li');
		item.textContent = order.nr_zamowienia + ' (linie: ' + order.id_linii_zamowienia + ')';
		dialog.querySelector('ul').appendChild(item);
	});
	document.body.appendChild(dialog);

	dialog.querySelector('.cancel').onclick = function () {
		dialog.remove();
	};
	dialog.querySelector('.confirm').onclick = function () {
		var chosen = orders.filter(function (order, index) {
			return dialog.querySelector('input[data-index="' + index + '"]').checked;
		});
		form.set(data.VARIABLE_ORDERS_ID_TO_SET, chosen.map(function (order) { return order.nr_zamowienia; }).join(';'));
		form.set(data.VARIABLE_PROC_AND_ACT_ID_TO_SET, chosen.map(function (order) { return order.process_and_activity_id; }).join(';'));
		dialog.remove();
		form.accept({ skipCallbacks: true });
	};
});
