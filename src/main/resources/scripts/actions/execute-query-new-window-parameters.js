/*
 * Akcja "execute-query-new-window-params": okno o nazwie windowName pyta o pola fieldsNames. Zatwierdzenie
 * wysyła do /dbcontroller/execute zapytanie queryId bazy dbName z parametrami: najpierw queryParams,
 * potem wartości pól, każdy w typie z queryParamsTypes (string, integer, float, date, datetime).
 */
host.registerAction('execute-query-new-window-params', function (params, form) {
	var configured = params.queryParams || [];
	var types = params.queryParamsTypes || [];
	var inputTypes = { integer: 'number', float: 'number', date: 'date', datetime: 'datetime-local' };

	function typed(value, type) {
		if (type === 'integer') {
			return parseInt(value, 10);
		} else if (type === 'float') {
			return parseFloat(String(value).replace(',', '.'));
		} else if (type === 'datetime') {
			return String(value).replace('T', ' ');
		}
		return value;
	}

	var dialog = document.createElement('div');
	dialog.className = 'query-window';
	dialog.style.cssText = 'position:fixed;top:20%;left:30%;padding:1em;background:#fff;border:1px solid #444;box-shadow:0 0 1em #888';
	var title = document.createElement('h3');
	title.textContent = params.windowName;
	dialog.appendChild(title);

	var inputs = (params.fieldsNames || []).map(function (name, index) {
		var label = document.createElement('label');
		var input = document.createElement('input');
		input.type = inputTypes[types[configured.length + index]] || 'text';
		input.step = 'any';
		label.textContent = name + ' ';
		label.appendChild(input);
		dialog.appendChild(label);
		return input;
	});

	var message = document.createElement('p');
	message.className = 'query-message';
	var accept = document.createElement('button');
	var cancel = document.createElement('button');
	accept.textContent = params.acceptButtonName;
	cancel.textContent = params.cancelButtonName;
	dialog.appendChild(message);
	dialog.appendChild(accept);
	dialog.appendChild(cancel);
	document.body.appendChild(dialog);

	cancel.onclick = function () {
		dialog.remove();
	};
	accept.onclick = function () {
		var values = configured.concat(inputs.map(function (input) { return input.value; }));
		var queryParams = values.map(function (value, index) { return typed(value, types[index]); });
		accept.disabled = true;
		fetch('/dbcontroller/execute', {
			method: 'POST',
			headers: { 'Content-Type': 'application/json' },
			body: JSON.stringify({ dbName: params.dbName, queryId: params.queryId, queryParams: queryParams })
		}).then(function (response) {
			message.textContent = response.ok ? params.successMsg : params.failureMsg;
			accept.disabled = response.ok;
		}, function () {
			message.textContent = params.failureMsg;
			accept.disabled = false;
		});
	};
});
