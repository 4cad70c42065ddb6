/*
 * Akcja "colas-print-barecode": drukuje wartość zmiennej formularza "variable" jako kod kreskowy Code 128
 * (zestaw B) z jej tekstem pod spodem, w nowym oknie, które przeglądarka drukuje.
 */
(function () {
	// szerokości pasków i przerw symboli 0-106 (103 to START A, 104 START B, 105 START C, 106 STOP)
	var PATTERNS = ('212222 222122 222221 121223 121322 131222 122213 122312 132212 221213 221312 231212 112232 122132 '
		+ '122231 113222 123122 123221 223211 221132 221231 213212 223112 312131 311222 321122 321221 312212 322112 322211 '
		+ '212123 212321 232121 111323 131123 131321 112313 132113 132311 211313 231113 231311 112133 112331 132131 113123 '
		+ '113321 133121 313121 211331 231131 213113 213311 213131 311123 311321 331121 312113 312311 332111 314111 221411 '
		+ '431111 111224 111422 121124 121421 141122 141221 112214 112412 122114 122411 142112 142211 241211 221114 413111 '
		+ '241112 134111 111242 121142 121241 114212 124112 124211 411212 421112 421211 212141 214121 412121 111143 111341 '
		+ '131141 114113 114311 411113 411311 113141 114131 311141 411131 211412 211214 211232 2331112').split(' ');
	var START_B = 104, STOP = 106, MODULE = 2, HEIGHT = 80, QUIET = 10;

	function symbols(text) {
		var codes = [START_B], checksum = START_B;
		for (var i = 0; i < text.length; i++) {
			var code = text.charCodeAt(i) - 32;
			codes.push(code);
			checksum += code * (i + 1);
		}
		return codes.concat([checksum % 103, STOP]);
	}

	function svg(text) {
		var x = QUIET, bars = '';
		symbols(text).forEach(function (code) {
			PATTERNS[code].split('').forEach(function (width, index) {
				if (index % 2 === 0) {
					bars += '<rect x="' + x * MODULE + '" y="0" width="' + width * MODULE + '" height="' + HEIGHT + '"/>';
				}
				x += Number(width);
			});
		});
		return '<svg xmlns="http://www.w3.org/2000/svg" width="' + (x + QUIET) * MODULE + '" height="' + HEIGHT + '">' + bars + '</svg>';
	}

	host.registerAction('colas-print-barecode', function (params, form) {
		var text = form.get(params.variable) || '';
		if (text === '') {
			alert('Brak wartości do wydrukowania kodu kreskowego.');
			return;
		}
		if (!/^[\x20-\x7e]+$/.test(text)) {
			alert('Kod kreskowy może zawierać tylko znaki ASCII.');
			return;
		}
		var escaped = text.replace(/&/g, '&amp;').replace(/</g, '&lt;');
		var print = window.open('', '_blank');
		print.document.write('<!DOCTYPE html><html><head><meta charset="utf-8"><title>Kod kreskowy ' + escaped + '</title></head>'
			+ '<body style="text-align:center">' + svg(text) + '<div style="font:16px monospace">' + escaped + '</div></body></html>');
		print.document.close();
		print.focus();
		print.print();
	});
})();
